package android.databinding;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.*;

/**
 * The app's layout-to-binding map that DataBindingUtil asks for (generated code of the data-binding
 * compiler): each layout's root carries the tag "layout/<name>_0".
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_action_confirm: return new ItemActionBinding(bindingComponent, view);
            case R.layout.activity_button_code: return new ConfirmDialogBinding(bindingComponent, view);
            case R.layout.activity_device_details: return new DeviceDetailBinding(bindingComponent, view);
            case R.layout.activity_device_intro: return new TipsDialogBinding(bindingComponent, view);
            case R.layout.activity_device_setting: return new AlertSettingsBinding(bindingComponent, view);
            case R.layout.activity_device_setup: return new PhotoEditBinding(bindingComponent, view);
            case R.layout.activity_device_setup_intro: return new WelcomeBinding(bindingComponent, view);
            case R.layout.activity_device_setup_searching: return new SearchingBinding(bindingComponent, view);
            case R.layout.activity_find_device: return new MarkBinding(bindingComponent, view);
            case R.layout.activity_firmware: return new FirmwareUpdateBinding(bindingComponent, view);
            case R.layout.activity_history: return new RecyclerListBinding(bindingComponent, view);
            case R.layout.activity_intro: return new LoginBinding(bindingComponent, view);
            case R.layout.activity_intro_video: return new YouTubePlayerBinding(bindingComponent, view);
            case R.layout.activity_sharing: return new RecyclerListWithActionBinding(bindingComponent, view);
            case R.layout.activity_sharing_detail: return new ShareBinding(bindingComponent, view);
            case R.layout.activity_signin: return new SigninBinding(bindingComponent, view);
            case R.layout.activity_signup: return new RegisterBinding(bindingComponent, view);
            case R.layout.fragment_miteren: return new ListBinding(bindingComponent, view);
            case R.layout.fragment_setting: return new SettingsBinding(bindingComponent, view);
            case R.layout.fragment_support: return new WebViewBinding(bindingComponent, view);
            case R.layout.activity_main: return new MainBinding(bindingComponent, view);
            case R.layout.view_progress: return new ProgressBinding(bindingComponent, view);
            case R.layout.item_miteren: return new SwipeItemBinding(bindingComponent, view);
            case R.layout.item_sharer: return new SharerItemBinding(bindingComponent, view);
            case R.layout.item_history: return new ShareItemBinding(bindingComponent, view);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_action_confirm_0": return R.layout.activity_action_confirm;
            case "layout/activity_button_code_0": return R.layout.activity_button_code;
            case "layout/activity_device_details_0": return R.layout.activity_device_details;
            case "layout/activity_device_intro_0": return R.layout.activity_device_intro;
            case "layout/activity_device_setting_0": return R.layout.activity_device_setting;
            case "layout/activity_device_setup_0": return R.layout.activity_device_setup;
            case "layout/activity_device_setup_intro_0": return R.layout.activity_device_setup_intro;
            case "layout/activity_device_setup_searching_0": return R.layout.activity_device_setup_searching;
            case "layout/activity_find_device_0": return R.layout.activity_find_device;
            case "layout/activity_firmware_0": return R.layout.activity_firmware;
            case "layout/activity_history_0": return R.layout.activity_history;
            case "layout/activity_intro_0": return R.layout.activity_intro;
            case "layout/activity_intro_video_0": return R.layout.activity_intro_video;
            case "layout/activity_sharing_0": return R.layout.activity_sharing;
            case "layout/activity_sharing_detail_0": return R.layout.activity_sharing_detail;
            case "layout/activity_signin_0": return R.layout.activity_signin;
            case "layout/activity_signup_0": return R.layout.activity_signup;
            case "layout/fragment_miteren_0": return R.layout.fragment_miteren;
            case "layout/fragment_setting_0": return R.layout.fragment_setting;
            case "layout/fragment_support_0": return R.layout.fragment_support;
            case "layout/activity_main_0": return R.layout.activity_main;
            case "layout/view_progress_0": return R.layout.view_progress;
            case "layout/item_miteren_0": return R.layout.item_miteren;
            case "layout/item_sharer_0": return R.layout.item_sharer;
            case "layout/item_history_0": return R.layout.item_history;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{"_all", "viewModel", "vm"};
    }
}
