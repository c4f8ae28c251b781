package com.cyteno.neo.data;

import com.cyteno.senaneomotorcycles.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the product list, the current selections and the device setting model parsed from a
 * downloaded XML file.
 */
public class SenaNeoData {
    public ArrayList<SenaNeoSenaProduct> senaProducts;                            // all products
    /**
     * Index into senaProducts. It must be valid before reading, because the product lookup sits
     * outside every try and would throw to the caller.
     */
    public int indexSenaProduct;                                                  // product index
    public int menuIndexSelected;                                                 // menu index
    /**
     * A value of -1 means no versioned URL was chosen and the menu's own URL applies.
     */
    public int menuURLIndexSelected;                                              // menu url index
    /**
     * Must be non-null before reading. Its emptiness is what triggers a new read.
     */
    public ArrayList<SenaNeoDeviceSettingCategory> deviceSettingCategories;       // all device setting categories
    public ArrayList<SenaNeoDeviceSettingOperation> deviceSettingOperations;      // device setting operations
    public ArrayList<SenaNeoDeviceSettingAction> deviceSettingActions;            // device setting actions
    /**
     * Receives the status and state elements. It must be non-null before the XML contains those
     * tags.
     */
    public SenaNeoDeviceSettingCategory deviceSettingCategoryStatus;              // device setting status
    /**
     * Compared against each URL's menu version to choose the download. If it is null, the plain
     * menu URL is used.
     */
    public SenaNeoSenaDeviceVersion bluetoothDeviceVersion;                       // version of the connected bluetooth device

    // Read device setting categories from data url
    public void readDeviceSettingCategories() {
        // Reading happens only while the category list is empty, so a parse that adds at least one
        // category is never repeated, while a failed or empty one is retried on the next call. The
        // operation, action and status lists are appended to and never cleared here, so a retry
        // adds to whatever an earlier attempt left in them.
        if(this.deviceSettingCategories.size() < 1) {
            // Report start to the progress handler
            SenaNeoSenaProduct product = this.senaProducts.get(this.indexSenaProduct);
            // Code 1001 marks the start and code 1003 marks the end. Both are sent whenever
            // reading is attempted, even if it fails, and neither is sent when the categories were
            // already loaded.
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);

            // Pick the last menu url whose version fits the connected device version
            this.menuURLIndexSelected = -1;
            // The device setting menu index is needed only while the URL is chosen, so the
            // caller's selection is saved here and put back after parsing. Any exit between here
            // and the restore, other than the caught exceptions, would leave the menu index
            // changed.
            int menuIndexSelectedSaved = this.menuIndexSelected;
            this.menuIndexSelected = getSenaDeviceMenuIndexSelectedWithId("deviceSetting");
            try {
                // The scan runs from the last URL entry to the first and stops at the first match,
                // so the entry with the highest index that fits wins. With entries whose versions
                // fit at indexes 0 and 2, index 2 is chosen. If nothing fits, the index stays -1.
                for (int i = (product.productMenus.get(this.menuIndexSelected).urls.size() - 1); i >= 0; i--) {
                    // An entry is taken when the compare result is zero or negative. A null device
                    // version or an out-of-range menu index throws inside this try, which leaves
                    // menuURLIndexSelected at -1, so the plain menu URL is used instead.
                    if (this.bluetoothDeviceVersion.compare(product.productMenus.get(this.menuIndexSelected).urls.get(i).deviceMenuVersion, true) <= 0) {
                        this.menuURLIndexSelected = i;
                        break;
                    }
                }
            } catch (Exception e) {}
            String url = null;
            String fileNameFromURL = null;
            try {
                // The value -1 means no versioned entry was chosen, so the menu's own URL is the
                // fallback. If the menu index is out of range, this get throws as well, url stays
                // null, and parsing is skipped, but the restore and the end report still run.
                if (this.menuURLIndexSelected == -1) {
                    url = product.productMenus.get(this.menuIndexSelected).url;
                } else if (this.menuURLIndexSelected < product.productMenus.get(this.menuIndexSelected).urls.size()) {
                    url = product.productMenus.get(this.menuIndexSelected).urls.get(this.menuURLIndexSelected).deviceMenuURL;
                }
            } catch (Exception e) {
                url = null;
            }

            // Save device setting categories to xml file as file name extracted from download url
            if(url != null) {
                // The cached file is named after the URL, so a new URL leads to a new download.
                // The same URL always reuses the file already on disk, whatever it contains.
                fileNameFromURL = SenaNeoData.getFileNameFromURL(url);
                // A download is attempted only when no file of that name exists. Source 1 is tried
                // first, and source 2 only if the first call returns false.
                if(!this.existFileWithName(fileNameFromURL, 2)) {
                    if (!this.createFileFrom(1, url, 2)) {
                        this.createFileFrom(2, url, 2);
                    }
                }

                try {
                    // Check existing device setting categories xml file
                    if (!this.existFileWithName(fileNameFromURL, 2)) {
                        throw new Exception("Device Setting Exception");
                    }

                    // Read downloaded device setting and save to members
                    File fileNeoDeviceCategories = new File(this.getContext().getExternalFilesDir(null), fileNameFromURL);
                    XmlPullParserFactory factoryXML = XmlPullParserFactory.newInstance();
                    XmlPullParser parserXML = factoryXML.newPullParser();
                    FileInputStream stream = new FileInputStream(fileNeoDeviceCategories);
                    InputStreamReader reader = new InputStreamReader(stream);
                    parserXML.setInput(reader);
                    SenaNeoDeviceSettingOperation deviceSettingOperation = null;
                    SenaNeoDeviceSettingAction deviceSettingAction = null;
                    SenaNeoDeviceSettingItem deviceSettingItem = null;
                    SenaNeoDeviceSettingReferenceValues deviceSettingRefernceValues = null;
                    SenaNeoDeviceSettingReferenceValue deviceSettingRefernceValue = null;
                    SenaNeoDeviceSettingCategory deviceSettingCategory = null;
                    SenaNeoDeviceSettingValue deviceSettingValue = null;

                    // Start device setting xml parsing
                    int event = parserXML.getEventType();
                    String name;
                    // This loop builds one pending object per element kind. Each object is filled
                    // from the attributes of its start tag and attached to its parent only at the
                    // matching end tag, so the XML nesting decides where each object ends up. Text
                    // and other events are ignored.
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:
                                // Read device setting xml by tag
                                name = parserXML.getName();
                                // Read operation
                                if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation))) {
                                    // Get operation info
                                    deviceSettingOperation = new SenaNeoDeviceSettingOperation();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_name))) {
                                            deviceSettingOperation.name = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_constraint))) {
                                            // Integer.parseInt throws on a missing number or
                                            // non-numeric text. That ends the whole parse in the
                                            // catch below, and everything already attached stays
                                            // in the lists.
                                            deviceSettingOperation.constraint.constraint = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_condition))) {
                                            deviceSettingOperation.constraint.condition = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_message))) {
                                            deviceSettingOperation.constraint.message = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_command))) {
                                            deviceSettingOperation.command = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_command_message))) {
                                            deviceSettingOperation.commandMessage = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_response_ok))) {
                                            deviceSettingOperation.responseOK = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_response_ok_message))) {
                                            deviceSettingOperation.responseOKMessage = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_response_error))) {
                                            deviceSettingOperation.responseError = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_response_error_message))) {
                                            deviceSettingOperation.responseErrorMessage = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_interval))) {
                                            deviceSettingOperation.interval = Integer.parseInt(parserXML.getAttributeValue(i));
                                        }
                                    }
                                // Read action
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_action))) {
                                    // Get action info
                                    deviceSettingAction = new SenaNeoDeviceSettingAction();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_action_repeat))) {
                                            deviceSettingAction.repeat = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_action_user_pskey))) {
                                            deviceSettingAction.userPSKey = Integer.parseInt(parserXML.getAttributeValue(i));
                                        }
                                    }

                                // Save category
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category))) {
                                    // Get category info
                                    deviceSettingCategory = new SenaNeoDeviceSettingCategory();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_name))) {
                                            deviceSettingCategory.name = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_type))) {
                                            deviceSettingCategory.type = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_icon_url_index))) {
                                            deviceSettingCategory.indexIconURL = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_constraint))) {
                                            deviceSettingCategory.constraint.constraint = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_condition))) {
                                            deviceSettingCategory.constraint.condition = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_message))) {
                                            deviceSettingCategory.constraint.message = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_constraint_type))) {
                                            deviceSettingCategory.constraintType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        }
                                    }
                                // Save category status
                                } else if ((name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_value))) || (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_status)))) {
                                    // Get category status info
                                    deviceSettingValue = new SenaNeoDeviceSettingValue();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_value_user_pskey))) {
                                            deviceSettingValue.userPSKey = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_value_value_type))) {
                                            deviceSettingValue.valueType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_value_value_length))) {
                                            deviceSettingValue.valueLength = Integer.parseInt(parserXML.getAttributeValue(i));
                                        }
                                    }
                                // Save category item.
                                } else if ((name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_state))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_operation))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_state)))) {
                                    // Get category item info
                                    deviceSettingItem = new SenaNeoDeviceSettingItem();
                                    // The item_state tag gives type 1 and the item_operation tag
                                    // gives type 2. The item and state tags keep the type set by
                                    // the constructor.
                                    if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_state))) {
                                        deviceSettingItem.type = 1;
                                    } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_operation))) {
                                        deviceSettingItem.type = 2;
                                    }
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_user_pskey))) {
                                            deviceSettingItem.userPSKey = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_user_pskey_type))) {
                                            deviceSettingItem.userPSKeyType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_start_index))) {
                                            deviceSettingItem.valueStartIndex = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_size))) {
                                            deviceSettingItem.valueSize = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_int_default_value))) {
                                            deviceSettingItem.intDefaultValue = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_string_default_value))) {
                                            deviceSettingItem.stringDefaultValue = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_min))) {
                                            deviceSettingItem.valueMin = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_max))) {
                                            deviceSettingItem.valueMax = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_step))) {
                                            deviceSettingItem.valueStep = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_regular_expression))) {
                                            deviceSettingItem.regularExpression = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_regular_expression_type))) {
                                            deviceSettingItem.regularExpressionType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_regular_expression_message))) {
                                            deviceSettingItem.regularExpressionMessage = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_name))) {
                                            deviceSettingItem.name = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_description))) {
                                            deviceSettingItem.description = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_change_message))) {
                                            deviceSettingItem.changeMessage = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_change_message_on))) {
                                            deviceSettingItem.changeMessageOn = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_change_message_2))) {
                                            deviceSettingItem.changeMessage2 = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_change_message_on_2))) {
                                            deviceSettingItem.changeMessageOn2 = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_iteration))) {
                                            deviceSettingItem.iteration = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_unit))) {
                                            deviceSettingItem.unit = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_view_type))) {
                                            deviceSettingItem.viewType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_view_alignment))) {
                                            deviceSettingItem.viewAlignment = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_view_width_main))) {
                                            deviceSettingItem.viewWidthMain = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_view_width_unit))) {
                                            deviceSettingItem.viewWidthUnit = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_view_background))) {
                                            deviceSettingItem.viewBackground = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_keyboard_type))) {
                                            deviceSettingItem.keyboardType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).startsWith(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_child))) {
                                            deviceSettingItem.children.add(Integer.valueOf(parserXML.getAttributeValue(i)));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_by_children))) {
                                            deviceSettingItem.valueByChildren = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_set_value_children))) {
                                            deviceSettingItem.setValueChildren = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_parent))) {
                                            deviceSettingItem.parentIndex = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).startsWith(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_auto_set))) {
                                            deviceSettingItem.autoSets.add(new SenaNeoDeviceSettingItemAutoSet(parserXML.getAttributeValue(i)));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_basis_unmatched))) {
                                            deviceSettingItem.basisUnmatched = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_constraint))) {
                                            deviceSettingItem.constraint.constraint = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_condition))) {
                                            deviceSettingItem.constraint.condition = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_message))) {
                                            deviceSettingItem.constraint.message = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_constraint_type))) {
                                            deviceSettingItem.constraintType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        }
                                    }
                                // Save category item reference values infos for state item
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_values))) {
                                    // A new reference-values group replaces any pending one. The
                                    // group is attached to the current item only at its end tag.
                                    deviceSettingRefernceValues = new SenaNeoDeviceSettingReferenceValues();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_condition))) {
                                            // The constraint flag is set to 1 only when a
                                            // condition attribute is present. Otherwise it keeps
                                            // the value from the constructor.
                                            deviceSettingRefernceValues.constraint.constraint = 1;
                                            deviceSettingRefernceValues.constraint.condition = parserXML.getAttributeValue(i);
                                        }
                                    }
                                // Save category item reference info for state item
                                } else if ((name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value)) || name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_state_value)))) {
                                    deviceSettingRefernceValue = new SenaNeoDeviceSettingReferenceValue();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value_int_value))) {
                                            deviceSettingRefernceValue.intValue = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value_string_value))) {
                                            deviceSettingRefernceValue.stringValue = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value_name))) {
                                            deviceSettingRefernceValue.name = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value_description))) {
                                            deviceSettingRefernceValue.description = parserXML.getAttributeValue(i);
                                        }
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                name = parserXML.getName();
                                // Save operation
                                if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation))) {
                                    // The null check ignores an end tag whose start tag created no
                                    // object. Clearing the reference afterwards keeps one object
                                    // from being added twice.
                                    if (deviceSettingOperation != null) {
                                        this.deviceSettingOperations.add(deviceSettingOperation);
                                        deviceSettingOperation = null;
                                    }
                                // Save action
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_action))) {
                                    if (deviceSettingAction != null) {
                                        this.deviceSettingActions.add(deviceSettingAction);
                                        deviceSettingAction = null;
                                    }
                                // Save category
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category))) {
                                    if (deviceSettingCategory != null) {
                                        this.deviceSettingCategories.add(deviceSettingCategory);
                                        deviceSettingCategory = null;
                                    }
                                // Save category status info
                                } else if ((name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_value))) || (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_status)))) {
                                    // The status tag sends values to the shared status category.
                                    // The value tag sends them to the category still open, so a
                                    // value tag must sit inside a category element. Otherwise
                                    // deviceSettingCategory is null here and the parse stops in
                                    // the catch.
                                    if (deviceSettingValue != null) {
                                        if(name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_status))) {
                                            this.deviceSettingCategoryStatus.values.add(deviceSettingValue);
                                        } else {
                                            // After a category's end tag, deviceSettingCategory is
                                            // null. This line therefore depends on the value tag
                                            // being nested within its category.
                                            deviceSettingCategory.values.add(deviceSettingValue);
                                        }
                                        deviceSettingValue = null;
                                    }
                                // Save category item
                                } else if ((name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_state))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_operation))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_state)))) {
                                    if (deviceSettingItem != null) {
                                        // The state tag attaches items to the status category and
                                        // sets the back link to it. The other item tags attach to
                                        // the open category, which must exist for the same reason
                                        // as value tags.
                                        if(name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_state))) {
                                            deviceSettingItem.category = this.deviceSettingCategoryStatus;
                                            this.deviceSettingCategoryStatus.items.add(deviceSettingItem);
                                        } else {
                                            deviceSettingItem.category = deviceSettingCategory;
                                            deviceSettingCategory.items.add(deviceSettingItem);
                                        }
                                        // The item is cleared at its end tag, so its
                                        // reference-values and state_value children must appear
                                        // inside it. After this point, deviceSettingItem is null
                                        // and adding to it throws.
                                        deviceSettingItem = null;
                                    }
                                // Save category item reference values infos
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_values))) {
                                    if (deviceSettingRefernceValues != null) {
                                        // The group is attached to the item that is still open,
                                        // which is why reference_values must be nested inside an
                                        // item tag.
                                        deviceSettingItem.referenceValuesConstraint.add(deviceSettingRefernceValues);
                                        deviceSettingRefernceValues = null;
                                    }
                                // Save category item reference value info
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value))) {
                                    // A reference value is added only while a group is open; one
                                    // outside any group is dropped. It is not cleared here,
                                    // because the next reference_value start tag replaces it.
                                    if (deviceSettingRefernceValues != null) {
                                        deviceSettingRefernceValues.referenceValues.add(deviceSettingRefernceValue);
                                    }
                                // Save state value info
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_state_value))) {
                                    // A state value is cleared after it is attached, so a repeated
                                    // end tag cannot add it twice.
                                    if (deviceSettingRefernceValue != null) {
                                        deviceSettingItem.referenceValues.add(deviceSettingRefernceValue);
                                        deviceSettingRefernceValue = null;
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        // next() advances to the following event, so the loop ends once
                        // END_DOCUMENT is reached.
                        event = parserXML.next();
                    }

                    // Release resources
                    reader.close();

                } catch (Exception e) {
                }
            }

            // Restore menu index and report end to the progress handler
            this.menuIndexSelected = menuIndexSelectedSaved;
            // This runs on every path that got past the empty check, including failed downloads
            // and aborted parses, so it must cope with partially filled or empty lists.
            this.doAfterReadDeviceSettingCategories();
            // This end report pairs with the 1001 start report above. It is sent after the menu
            // index has been restored.
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1003, null);
        }
    }

}
