/*
 * Holds typed references to every view of the R.layout.activity_settings layout, so the code that
 * uses this screen can reach each control without its own findViewById calls. An instance is
 * created in one of two ways: one of the inflate overloads inflates the layout and can attach it
 * to a parent, or bind takes a root view that was inflated elsewhere. Both inflate overloads hand
 * their root to bind. bind looks up each view by its R.id constant in a fixed order and throws a
 * NullPointerException naming the first id it cannot find, so an instance exists only when every
 * view is present. Every field is final and is set once by the private constructor, and getRoot
 * returns the ConstraintLayout that bind received.
 */
package com.talvatro.pricereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.talvatro.pricereader.R;

/**
 * Implements ViewBinding, whose one method here is getRoot. The class is final and its constructor
 * is private, so an instance can only come from bind, directly or through one of the inflate
 * overloads.
 */
public final class ActivitySettingsBinding implements ViewBinding {
    /**
     * This is the only private view field; callers reach it through getRoot. It is the same object
     * that was passed to bind, cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The buttons from here to buttonTestConnection are each the Button found under the R.id of
     * the same name. This class only stores them; it attaches no click listeners and sets no state
     * on them.
     */
    @NonNull
    public final Button buttonClearCache;

    @NonNull
    public final Button buttonDeleteCatalog;

    @NonNull
    public final Button buttonExportSettings;

    @NonNull
    public final Button buttonImportSettings;

    @NonNull
    public final Button buttonPreviewComm;

    @NonNull
    public final Button buttonResetLastSync;

    @NonNull
    public final Button buttonSaveCommSettings;

    @NonNull
    public final Button buttonSaveFirestoreSettings;

    @NonNull
    public final Button buttonSaveSettings;

    @NonNull
    public final Button buttonSendSyncReportEmail;

    @NonNull
    public final Button buttonTestConnection;

    /**
     * The EditText fields from here to editWebReaderUrl hold the input views. Nothing in this
     * class reads or writes their text, so parsing and checking values such as editApiTimeout or
     * editSyncLimit is up to the code that holds the binding.
     */
    @NonNull
    public final EditText editApiBaseUrl;

    @NonNull
    public final EditText editApiTimeout;

    @NonNull
    public final EditText editApiToken;

    @NonNull
    public final EditText editCommBaseUrl;

    @NonNull
    public final EditText editCommEndpoint;

    @NonNull
    public final EditText editCommInactivity;

    @NonNull
    public final EditText editCommInterval;

    @NonNull
    public final EditText editCommTerminal;

    @NonNull
    public final EditText editFirestoreCollection;

    @NonNull
    public final EditText editImageCacheDelay;

    @NonNull
    public final EditText editRefreshInterval;

    @NonNull
    public final EditText editSyncLimit;

    @NonNull
    public final EditText editSyncReportEmail;

    @NonNull
    public final EditText editWebReaderUrl;

    /**
     * Group is a ConstraintLayout helper, not a container. Setting its visibility also applies to
     * the views it references, while those views stay direct children of the constraint layout.
     * Which views each of the three groups references is set by the layout, not here.
     */
    @NonNull
    public final Group groupComm;

    @NonNull
    public final Group groupFirestore;

    @NonNull
    public final Group groupReader;

    /**
     * The TextView fields from here to labelWebReaderUrl are stored the same way as the other
     * views. Being public and final, they can be changed but not replaced.
     */
    @NonNull
    public final TextView labelApiBaseUrl;

    @NonNull
    public final TextView labelApiTimeout;

    @NonNull
    public final TextView labelApiToken;

    @NonNull
    public final TextView labelCameraFacing;

    @NonNull
    public final TextView labelCommBaseUrl;

    @NonNull
    public final TextView labelCommEndpoint;

    @NonNull
    public final TextView labelCommInactivity;

    @NonNull
    public final TextView labelCommInterval;

    @NonNull
    public final TextView labelCommSection;

    @NonNull
    public final TextView labelCommTerminal;

    @NonNull
    public final TextView labelDisableAutoKeyboardSearch;

    @NonNull
    public final TextView labelFirestoreCollection;

    @NonNull
    public final TextView labelFirestoreSection;

    @NonNull
    public final TextView labelImageCacheDelay;

    @NonNull
    public final TextView labelKeepScreenOn;

    @NonNull
    public final TextView labelLastSync;

    @NonNull
    public final TextView labelRefreshInterval;

    @NonNull
    public final TextView labelStartOnBoot;

    @NonNull
    public final TextView labelSyncLimit;

    @NonNull
    public final TextView labelSyncReportEmail;

    @NonNull
    public final TextView labelVerboseLogs;

    @NonNull
    public final TextView labelWebReaderUrl;

    /**
     * Both radio buttons are stored apart from radioGroupCameraFacing. A caller can therefore
     * check one button directly or ask the group which one is checked, whichever way the layout
     * nests them.
     */
    @NonNull
    public final RadioButton radioCameraBack;

    @NonNull
    public final RadioButton radioCameraFront;

    @NonNull
    public final RadioGroup radioGroupCameraFacing;

    /**
     * The seven switch fields are AppCompat SwitchCompat views rather than the platform Switch.
     * Their checked state starts as whatever the layout sets until the owning code changes it.
     */
    @NonNull
    public final SwitchCompat switchCommEnabled;

    @NonNull
    public final SwitchCompat switchDisableAutoKeyboardSearch;

    @NonNull
    public final SwitchCompat switchFirestoreEnabled;

    @NonNull
    public final SwitchCompat switchKeepScreenOn;

    @NonNull
    public final SwitchCompat switchStartOnBoot;

    @NonNull
    public final SwitchCompat switchSyncReportEmailEnabled;

    @NonNull
    public final SwitchCompat switchVerboseLogs;

    /**
     * A Material TabLayout reference. No tabs or selection listeners are added by this class, so
     * any tabs come from the layout or from the code that holds the binding.
     */
    @NonNull
    public final TabLayout tabSettings;

    /**
     * textLastSync and labelLastSync are separate TextView fields bound to separate ids, so
     * writing text to one does not change the other.
     */
    @NonNull
    public final TextView textLastSync;

    /**
     * Declared last, so it is also the last view that bind checks before building the binding.
     */
    @NonNull
    public final MaterialToolbar toolbarSettings;

    /**
     * Takes the root, then one argument for each public field, in declaration order. Many
     * neighbouring parameters share a type, for example editCommInterval and editCommTerminal.
     * Swapping two of them at a call would still compile but would silently bind the wrong views,
     * so a new field needs a parameter, an assignment and a matching argument in bind, all in the
     * same position.
     */
    private ActivitySettingsBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonClearCache,
            @NonNull Button buttonDeleteCatalog, @NonNull Button buttonExportSettings,
            @NonNull Button buttonImportSettings, @NonNull Button buttonPreviewComm,
            @NonNull Button buttonResetLastSync, @NonNull Button buttonSaveCommSettings,
            @NonNull Button buttonSaveFirestoreSettings, @NonNull Button buttonSaveSettings,
            @NonNull Button buttonSendSyncReportEmail, @NonNull Button buttonTestConnection,
            @NonNull EditText editApiBaseUrl, @NonNull EditText editApiTimeout,
            @NonNull EditText editApiToken, @NonNull EditText editCommBaseUrl,
            @NonNull EditText editCommEndpoint, @NonNull EditText editCommInactivity,
            @NonNull EditText editCommInterval, @NonNull EditText editCommTerminal,
            @NonNull EditText editFirestoreCollection, @NonNull EditText editImageCacheDelay,
            @NonNull EditText editRefreshInterval, @NonNull EditText editSyncLimit,
            @NonNull EditText editSyncReportEmail, @NonNull EditText editWebReaderUrl,
            @NonNull Group groupComm, @NonNull Group groupFirestore, @NonNull Group groupReader,
            @NonNull TextView labelApiBaseUrl, @NonNull TextView labelApiTimeout,
            @NonNull TextView labelApiToken, @NonNull TextView labelCameraFacing,
            @NonNull TextView labelCommBaseUrl, @NonNull TextView labelCommEndpoint,
            @NonNull TextView labelCommInactivity, @NonNull TextView labelCommInterval,
            @NonNull TextView labelCommSection, @NonNull TextView labelCommTerminal,
            @NonNull TextView labelDisableAutoKeyboardSearch,
            @NonNull TextView labelFirestoreCollection, @NonNull TextView labelFirestoreSection,
            @NonNull TextView labelImageCacheDelay, @NonNull TextView labelKeepScreenOn,
            @NonNull TextView labelLastSync, @NonNull TextView labelRefreshInterval,
            @NonNull TextView labelStartOnBoot, @NonNull TextView labelSyncLimit,
            @NonNull TextView labelSyncReportEmail, @NonNull TextView labelVerboseLogs,
            @NonNull TextView labelWebReaderUrl, @NonNull RadioButton radioCameraBack,
            @NonNull RadioButton radioCameraFront, @NonNull RadioGroup radioGroupCameraFacing,
            @NonNull SwitchCompat switchCommEnabled,
            @NonNull SwitchCompat switchDisableAutoKeyboardSearch,
            @NonNull SwitchCompat switchFirestoreEnabled, @NonNull SwitchCompat switchKeepScreenOn,
            @NonNull SwitchCompat switchStartOnBoot,
            @NonNull SwitchCompat switchSyncReportEmailEnabled,
            @NonNull SwitchCompat switchVerboseLogs, @NonNull TabLayout tabSettings,
            @NonNull TextView textLastSync, @NonNull MaterialToolbar toolbarSettings) {
        // There are no null checks here. bind reaches this constructor only after every lookup has
        // returned a non-null view, and that is what the @NonNull annotations on the parameters
        // rely on.
        this.rootView = rootView;
        this.buttonClearCache = buttonClearCache;
        this.buttonDeleteCatalog = buttonDeleteCatalog;
        this.buttonExportSettings = buttonExportSettings;
        this.buttonImportSettings = buttonImportSettings;
        this.buttonPreviewComm = buttonPreviewComm;
        this.buttonResetLastSync = buttonResetLastSync;
        this.buttonSaveCommSettings = buttonSaveCommSettings;
        this.buttonSaveFirestoreSettings = buttonSaveFirestoreSettings;
        this.buttonSaveSettings = buttonSaveSettings;
        this.buttonSendSyncReportEmail = buttonSendSyncReportEmail;
        this.buttonTestConnection = buttonTestConnection;
        this.editApiBaseUrl = editApiBaseUrl;
        this.editApiTimeout = editApiTimeout;
        this.editApiToken = editApiToken;
        this.editCommBaseUrl = editCommBaseUrl;
        this.editCommEndpoint = editCommEndpoint;
        this.editCommInactivity = editCommInactivity;
        this.editCommInterval = editCommInterval;
        this.editCommTerminal = editCommTerminal;
        this.editFirestoreCollection = editFirestoreCollection;
        this.editImageCacheDelay = editImageCacheDelay;
        this.editRefreshInterval = editRefreshInterval;
        this.editSyncLimit = editSyncLimit;
        this.editSyncReportEmail = editSyncReportEmail;
        this.editWebReaderUrl = editWebReaderUrl;
        this.groupComm = groupComm;
        this.groupFirestore = groupFirestore;
        this.groupReader = groupReader;
        this.labelApiBaseUrl = labelApiBaseUrl;
        this.labelApiTimeout = labelApiTimeout;
        this.labelApiToken = labelApiToken;
        this.labelCameraFacing = labelCameraFacing;
        this.labelCommBaseUrl = labelCommBaseUrl;
        this.labelCommEndpoint = labelCommEndpoint;
        this.labelCommInactivity = labelCommInactivity;
        this.labelCommInterval = labelCommInterval;
        this.labelCommSection = labelCommSection;
        this.labelCommTerminal = labelCommTerminal;
        this.labelDisableAutoKeyboardSearch = labelDisableAutoKeyboardSearch;
        this.labelFirestoreCollection = labelFirestoreCollection;
        this.labelFirestoreSection = labelFirestoreSection;
        this.labelImageCacheDelay = labelImageCacheDelay;
        this.labelKeepScreenOn = labelKeepScreenOn;
        this.labelLastSync = labelLastSync;
        this.labelRefreshInterval = labelRefreshInterval;
        this.labelStartOnBoot = labelStartOnBoot;
        this.labelSyncLimit = labelSyncLimit;
        this.labelSyncReportEmail = labelSyncReportEmail;
        this.labelVerboseLogs = labelVerboseLogs;
        this.labelWebReaderUrl = labelWebReaderUrl;
        this.radioCameraBack = radioCameraBack;
        this.radioCameraFront = radioCameraFront;
        this.radioGroupCameraFacing = radioGroupCameraFacing;
        this.switchCommEnabled = switchCommEnabled;
        this.switchDisableAutoKeyboardSearch = switchDisableAutoKeyboardSearch;
        this.switchFirestoreEnabled = switchFirestoreEnabled;
        this.switchKeepScreenOn = switchKeepScreenOn;
        this.switchStartOnBoot = switchStartOnBoot;
        this.switchSyncReportEmailEnabled = switchSyncReportEmailEnabled;
        this.switchVerboseLogs = switchVerboseLogs;
        this.tabSettings = tabSettings;
        this.textLastSync = textLastSync;
        // This is the last of the assignments; each final field is assigned exactly once, as the
        // language requires before the constructor returns.
        this.toolbarSettings = toolbarSettings;
    }

    /**
     * The return type is narrowed from View to ConstraintLayout, which the interface allows as a
     * covariant return. Callers can use ConstraintLayout methods on the root without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the stored root; no view is inflated or looked up again.
        return rootView;
    }

    /**
     * Shorthand for the three-argument form with a null parent and attachToParent false. Because
     * no parent is given, the inflater has none from which to build layout params, and the root
     * view is returned unattached.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: parent must not be null whenever attachToParent is true, because the root is
     * then added to it directly. With a null parent and attachToParent true, the addView call
     * throws a NullPointerException.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when attachToParent is true. The parent is still
        // passed so that the inflater can build layout params for the root from it. With
        // attachToRoot false, LayoutInflater returns the inflated root itself rather than the
        // parent, and that root is the view bind must search and cast.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        // Adding the root after inflation places it in the parent just as attachToRoot true would
        // have, but keeps the root in hand for bind.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both inflate overloads end here, so a freshly inflated layout gets the same missing-view
        // check as a view passed to bind directly.
        return bind(root);
    }

    /**
     * Accepts a view that is already inflated. It must be a ConstraintLayout, and every id looked
     * up below must exist beneath it. Otherwise this method throws instead of returning a partial
     * binding.
     */
    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so a missing view can be named in the exception.
        int id;
        // This is a labelled block, not a loop. break missingId jumps past the return to the
        // statement after the block, so the only ways out are a finished binding or the exception.
        // The label and the later String variable share a name, which Java allows because labels
        // have their own namespace.
        missingId: {
            // Lookups follow field declaration order. Suppose both buttonExportSettings and
            // editSyncLimit are missing: the first break fires while id still holds
            // R.id.buttonExportSettings, so only that id is reported, and editSyncLimit is never
            // searched for.
            id = R.id.buttonClearCache;
            // findChildViewById has a generic return type, so its result is cast to Button at this
            // assignment. A view of an unrelated class under this id would throw a
            // ClassCastException here rather than reach the null check.
            Button buttonClearCache = ViewBindings.findChildViewById(rootView, id);
            if (buttonClearCache == null) {
                break missingId;
            }

            id = R.id.buttonDeleteCatalog;
            Button buttonDeleteCatalog = ViewBindings.findChildViewById(rootView, id);
            if (buttonDeleteCatalog == null) {
                break missingId;
            }

            id = R.id.buttonExportSettings;
            Button buttonExportSettings = ViewBindings.findChildViewById(rootView, id);
            if (buttonExportSettings == null) {
                break missingId;
            }

            id = R.id.buttonImportSettings;
            Button buttonImportSettings = ViewBindings.findChildViewById(rootView, id);
            if (buttonImportSettings == null) {
                break missingId;
            }

            id = R.id.buttonPreviewComm;
            Button buttonPreviewComm = ViewBindings.findChildViewById(rootView, id);
            if (buttonPreviewComm == null) {
                break missingId;
            }

            id = R.id.buttonResetLastSync;
            Button buttonResetLastSync = ViewBindings.findChildViewById(rootView, id);
            if (buttonResetLastSync == null) {
                break missingId;
            }

            id = R.id.buttonSaveCommSettings;
            Button buttonSaveCommSettings = ViewBindings.findChildViewById(rootView, id);
            if (buttonSaveCommSettings == null) {
                break missingId;
            }

            id = R.id.buttonSaveFirestoreSettings;
            Button buttonSaveFirestoreSettings = ViewBindings.findChildViewById(rootView, id);
            if (buttonSaveFirestoreSettings == null) {
                break missingId;
            }

            id = R.id.buttonSaveSettings;
            Button buttonSaveSettings = ViewBindings.findChildViewById(rootView, id);
            if (buttonSaveSettings == null) {
                break missingId;
            }

            // Each button lookup repeats the same three steps: store the id, search, and break on
            // null. Changing the order changes only which id a failure reports, not the result of
            // a successful bind.
            id = R.id.buttonSendSyncReportEmail;
            Button buttonSendSyncReportEmail = ViewBindings.findChildViewById(rootView, id);
            if (buttonSendSyncReportEmail == null) {
                break missingId;
            }

            id = R.id.buttonTestConnection;
            Button buttonTestConnection = ViewBindings.findChildViewById(rootView, id);
            if (buttonTestConnection == null) {
                break missingId;
            }

            // The EditText lookups start here, using the same pattern. A new view needs a step in
            // this block as well as a constructor parameter, or it will never be checked or
            // stored.
            id = R.id.editApiBaseUrl;
            EditText editApiBaseUrl = ViewBindings.findChildViewById(rootView, id);
            if (editApiBaseUrl == null) {
                break missingId;
            }

            id = R.id.editApiTimeout;
            EditText editApiTimeout = ViewBindings.findChildViewById(rootView, id);
            if (editApiTimeout == null) {
                break missingId;
            }

            id = R.id.editApiToken;
            EditText editApiToken = ViewBindings.findChildViewById(rootView, id);
            if (editApiToken == null) {
                break missingId;
            }

            id = R.id.editCommBaseUrl;
            EditText editCommBaseUrl = ViewBindings.findChildViewById(rootView, id);
            if (editCommBaseUrl == null) {
                break missingId;
            }

            id = R.id.editCommEndpoint;
            EditText editCommEndpoint = ViewBindings.findChildViewById(rootView, id);
            if (editCommEndpoint == null) {
                break missingId;
            }

            id = R.id.editCommInactivity;
            EditText editCommInactivity = ViewBindings.findChildViewById(rootView, id);
            if (editCommInactivity == null) {
                break missingId;
            }

            id = R.id.editCommInterval;
            EditText editCommInterval = ViewBindings.findChildViewById(rootView, id);
            if (editCommInterval == null) {
                break missingId;
            }

            id = R.id.editCommTerminal;
            EditText editCommTerminal = ViewBindings.findChildViewById(rootView, id);
            if (editCommTerminal == null) {
                break missingId;
            }

            id = R.id.editFirestoreCollection;
            EditText editFirestoreCollection = ViewBindings.findChildViewById(rootView, id);
            if (editFirestoreCollection == null) {
                break missingId;
            }

            id = R.id.editImageCacheDelay;
            EditText editImageCacheDelay = ViewBindings.findChildViewById(rootView, id);
            if (editImageCacheDelay == null) {
                break missingId;
            }

            id = R.id.editRefreshInterval;
            EditText editRefreshInterval = ViewBindings.findChildViewById(rootView, id);
            if (editRefreshInterval == null) {
                break missingId;
            }

            id = R.id.editSyncLimit;
            EditText editSyncLimit = ViewBindings.findChildViewById(rootView, id);
            if (editSyncLimit == null) {
                break missingId;
            }

            id = R.id.editSyncReportEmail;
            EditText editSyncReportEmail = ViewBindings.findChildViewById(rootView, id);
            if (editSyncReportEmail == null) {
                break missingId;
            }

            // This is the last EditText lookup. Up to this point a failure names an edit or button
            // id; the three Group ids come next.
            id = R.id.editWebReaderUrl;
            EditText editWebReaderUrl = ViewBindings.findChildViewById(rootView, id);
            if (editWebReaderUrl == null) {
                break missingId;
            }

            // A Group is found by id like any other view, because it is itself a View in the
            // hierarchy. A missing group therefore fails bind in the same way as a missing button.
            id = R.id.groupComm;
            Group groupComm = ViewBindings.findChildViewById(rootView, id);
            if (groupComm == null) {
                break missingId;
            }

            id = R.id.groupFirestore;
            Group groupFirestore = ViewBindings.findChildViewById(rootView, id);
            if (groupFirestore == null) {
                break missingId;
            }

            id = R.id.groupReader;
            Group groupReader = ViewBindings.findChildViewById(rootView, id);
            if (groupReader == null) {
                break missingId;
            }

            // The label lookups start here. Each TextView is required just as the inputs are, so
            // removing a label from the layout makes bind throw even though nothing here reads its
            // text.
            id = R.id.labelApiBaseUrl;
            TextView labelApiBaseUrl = ViewBindings.findChildViewById(rootView, id);
            if (labelApiBaseUrl == null) {
                break missingId;
            }

            id = R.id.labelApiTimeout;
            TextView labelApiTimeout = ViewBindings.findChildViewById(rootView, id);
            if (labelApiTimeout == null) {
                break missingId;
            }

            id = R.id.labelApiToken;
            TextView labelApiToken = ViewBindings.findChildViewById(rootView, id);
            if (labelApiToken == null) {
                break missingId;
            }

            id = R.id.labelCameraFacing;
            TextView labelCameraFacing = ViewBindings.findChildViewById(rootView, id);
            if (labelCameraFacing == null) {
                break missingId;
            }

            id = R.id.labelCommBaseUrl;
            TextView labelCommBaseUrl = ViewBindings.findChildViewById(rootView, id);
            if (labelCommBaseUrl == null) {
                break missingId;
            }

            id = R.id.labelCommEndpoint;
            TextView labelCommEndpoint = ViewBindings.findChildViewById(rootView, id);
            if (labelCommEndpoint == null) {
                break missingId;
            }

            id = R.id.labelCommInactivity;
            TextView labelCommInactivity = ViewBindings.findChildViewById(rootView, id);
            if (labelCommInactivity == null) {
                break missingId;
            }

            id = R.id.labelCommInterval;
            TextView labelCommInterval = ViewBindings.findChildViewById(rootView, id);
            if (labelCommInterval == null) {
                break missingId;
            }

            id = R.id.labelCommSection;
            TextView labelCommSection = ViewBindings.findChildViewById(rootView, id);
            if (labelCommSection == null) {
                break missingId;
            }

            id = R.id.labelCommTerminal;
            TextView labelCommTerminal = ViewBindings.findChildViewById(rootView, id);
            if (labelCommTerminal == null) {
                break missingId;
            }

            id = R.id.labelDisableAutoKeyboardSearch;
            TextView labelDisableAutoKeyboardSearch = ViewBindings.findChildViewById(rootView, id);
            if (labelDisableAutoKeyboardSearch == null) {
                break missingId;
            }

            id = R.id.labelFirestoreCollection;
            TextView labelFirestoreCollection = ViewBindings.findChildViewById(rootView, id);
            if (labelFirestoreCollection == null) {
                break missingId;
            }

            id = R.id.labelFirestoreSection;
            TextView labelFirestoreSection = ViewBindings.findChildViewById(rootView, id);
            if (labelFirestoreSection == null) {
                break missingId;
            }

            id = R.id.labelImageCacheDelay;
            TextView labelImageCacheDelay = ViewBindings.findChildViewById(rootView, id);
            if (labelImageCacheDelay == null) {
                break missingId;
            }

            id = R.id.labelKeepScreenOn;
            TextView labelKeepScreenOn = ViewBindings.findChildViewById(rootView, id);
            if (labelKeepScreenOn == null) {
                break missingId;
            }

            // labelLastSync is looked up here, but textLastSync is looked up much later, after the
            // switches and tabSettings, because each lookup follows its field's position in
            // declaration order.
            id = R.id.labelLastSync;
            TextView labelLastSync = ViewBindings.findChildViewById(rootView, id);
            if (labelLastSync == null) {
                break missingId;
            }

            id = R.id.labelRefreshInterval;
            TextView labelRefreshInterval = ViewBindings.findChildViewById(rootView, id);
            if (labelRefreshInterval == null) {
                break missingId;
            }

            id = R.id.labelStartOnBoot;
            TextView labelStartOnBoot = ViewBindings.findChildViewById(rootView, id);
            if (labelStartOnBoot == null) {
                break missingId;
            }

            id = R.id.labelSyncLimit;
            TextView labelSyncLimit = ViewBindings.findChildViewById(rootView, id);
            if (labelSyncLimit == null) {
                break missingId;
            }

            id = R.id.labelSyncReportEmail;
            TextView labelSyncReportEmail = ViewBindings.findChildViewById(rootView, id);
            if (labelSyncReportEmail == null) {
                break missingId;
            }

            id = R.id.labelVerboseLogs;
            TextView labelVerboseLogs = ViewBindings.findChildViewById(rootView, id);
            if (labelVerboseLogs == null) {
                break missingId;
            }

            id = R.id.labelWebReaderUrl;
            TextView labelWebReaderUrl = ViewBindings.findChildViewById(rootView, id);
            if (labelWebReaderUrl == null) {
                break missingId;
            }

            // The search covers every descendant beneath rootView. The radio buttons are found
            // whether or not they are nested inside radioGroupCameraFacing. Checking them before
            // the group reflects only declaration order.
            id = R.id.radioCameraBack;
            RadioButton radioCameraBack = ViewBindings.findChildViewById(rootView, id);
            if (radioCameraBack == null) {
                break missingId;
            }

            id = R.id.radioCameraFront;
            RadioButton radioCameraFront = ViewBindings.findChildViewById(rootView, id);
            if (radioCameraFront == null) {
                break missingId;
            }

            id = R.id.radioGroupCameraFacing;
            RadioGroup radioGroupCameraFacing = ViewBindings.findChildViewById(rootView, id);
            if (radioGroupCameraFacing == null) {
                break missingId;
            }

            // The SwitchCompat lookups start here. A platform Switch under one of these ids would
            // fail the cast at the assignment, not the null check.
            id = R.id.switchCommEnabled;
            SwitchCompat switchCommEnabled = ViewBindings.findChildViewById(rootView, id);
            if (switchCommEnabled == null) {
                break missingId;
            }

            id = R.id.switchDisableAutoKeyboardSearch;
            SwitchCompat switchDisableAutoKeyboardSearch = ViewBindings.findChildViewById(rootView, id);
            if (switchDisableAutoKeyboardSearch == null) {
                break missingId;
            }

            id = R.id.switchFirestoreEnabled;
            SwitchCompat switchFirestoreEnabled = ViewBindings.findChildViewById(rootView, id);
            if (switchFirestoreEnabled == null) {
                break missingId;
            }

            id = R.id.switchKeepScreenOn;
            SwitchCompat switchKeepScreenOn = ViewBindings.findChildViewById(rootView, id);
            if (switchKeepScreenOn == null) {
                break missingId;
            }

            id = R.id.switchStartOnBoot;
            SwitchCompat switchStartOnBoot = ViewBindings.findChildViewById(rootView, id);
            if (switchStartOnBoot == null) {
                break missingId;
            }

            id = R.id.switchSyncReportEmailEnabled;
            SwitchCompat switchSyncReportEmailEnabled = ViewBindings.findChildViewById(rootView, id);
            if (switchSyncReportEmailEnabled == null) {
                break missingId;
            }

            id = R.id.switchVerboseLogs;
            SwitchCompat switchVerboseLogs = ViewBindings.findChildViewById(rootView, id);
            if (switchVerboseLogs == null) {
                break missingId;
            }

            // tabSettings is required like the others, even though this class adds no tabs to it.
            id = R.id.tabSettings;
            TabLayout tabSettings = ViewBindings.findChildViewById(rootView, id);
            if (tabSettings == null) {
                break missingId;
            }

            id = R.id.textLastSync;
            TextView textLastSync = ViewBindings.findChildViewById(rootView, id);
            if (textLastSync == null) {
                break missingId;
            }

            // This is the final lookup. Once it passes, every field has a non-null view and
            // control falls through to the return.
            id = R.id.toolbarSettings;
            MaterialToolbar toolbarSettings = ViewBindings.findChildViewById(rootView, id);
            if (toolbarSettings == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all lookups succeed. A root of
            // another type that still contains every id fails here with a ClassCastException, not
            // with the missing-view message.
            return new ActivitySettingsBinding((ConstraintLayout) rootView, buttonClearCache,
                    buttonDeleteCatalog, buttonExportSettings, buttonImportSettings,
                    buttonPreviewComm, buttonResetLastSync, buttonSaveCommSettings,
                    buttonSaveFirestoreSettings, buttonSaveSettings, buttonSendSyncReportEmail,
                    buttonTestConnection, editApiBaseUrl, editApiTimeout, editApiToken,
                    editCommBaseUrl, editCommEndpoint, editCommInactivity, editCommInterval,
                    editCommTerminal, editFirestoreCollection, editImageCacheDelay,
                    editRefreshInterval, editSyncLimit, editSyncReportEmail, editWebReaderUrl,
                    groupComm, groupFirestore, groupReader, labelApiBaseUrl, labelApiTimeout,
                    labelApiToken, labelCameraFacing, labelCommBaseUrl, labelCommEndpoint,
                    labelCommInactivity, labelCommInterval, labelCommSection, labelCommTerminal,
                    labelDisableAutoKeyboardSearch, labelFirestoreCollection, labelFirestoreSection,
                    labelImageCacheDelay, labelKeepScreenOn, labelLastSync, labelRefreshInterval,
                    labelStartOnBoot, labelSyncLimit, labelSyncReportEmail, labelVerboseLogs,
                    labelWebReaderUrl, radioCameraBack, radioCameraFront, radioGroupCameraFacing,
                    switchCommEnabled, switchDisableAutoKeyboardSearch, switchFirestoreEnabled,
                    switchKeepScreenOn, switchStartOnBoot, switchSyncReportEmailEnabled,
                    switchVerboseLogs, tabSettings, textLastSync, toolbarSettings);
        }
        // The resource name comes back in the form "package:type/entry", so a missing toolbar
        // would read "Missing required view with ID:
        // com.talvatro.pricereader:id/toolbarSettings".
        String missingId = rootView.getResources().getResourceName(id);
        // This statement runs only after a break, when id holds the first missing view's id. The
        // failure surfaces as soon as bind runs, with the view named, instead of later when code
        // first uses a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
