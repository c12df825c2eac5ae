/*
 * Plays one prerecorded voice prompt per app screen or status through a single shared AudioPlayer.
 * A caller first picks a prompt with setMediaSourceType, which maps a SocialMediaType constant to
 * a raw resource id and stores it. It then calls play, which hands that id to the player, and stop
 * halts playback. Because there is only one instance, the selected id is shared app-wide, and
 * whichever caller set it last decides what the next play sounds.
 */
package com.calvatix.scorpion.social_android.core;

import com.calvatix.scorpion.social_android.R;

public class SocialAudioPlayer {

    /**
     * Created once in the private constructor and reused for every play and stop call.
     */
    private AudioPlayer mPlayer;

    /**
     * One constant per prompt, and each has its own case in setMediaSourceType. A constant added
     * here without a case there falls to the default prompt.
     */
    public enum SocialMediaType {
        SOCIA_MEDIA_TYPE_VERFY_NUMBER,
        SOCIA_MEDIA_TYPE_MAIN_SELECT,
        SOCIA_MEDIA_TYPE_CITY_RESIDENT_PENSION_QUIRY,
        SOCIA_MEDIA_TYPE_NEW_INSURANCE_USER,
        SOCIA_MEDIA_TYPE_INTEGRATED_QUERY,
        SOCIA_MEDIA_TYPE_PAY_RECORD,
        SOCIA_MEDIA_TYPE_APPLY_RECORD,
        SOCIA_MEDIA_TYPE_GRANT_RECORD,
        SOCIA_MEDIA_TYPE_LOGIN_PAGE,
        SOCIA_MEDIA_TYPE_LOGIN,
        SOCIA_MEDIA_TYPE_RENEWAL_PERSON,
        SOCIAL_MEDIA_TYPE_APPLY_TREATMENT1,
        SOCIAL_MEDIA_TYPE_COMPLETE_INTO,
        SOCIAL_MEDIA_TYPE_PAY_OPERATION,
        SOCIAL_MEDIA_TYPE_FORGOTTEN_PWD,
        SOCIA_MEDIA_TYPE_FORGOTTEN_PWD3,
        SOCIAL_MEDIA_TYPE_AGENCY_APPLY_MAIN,
        SOCIAL_MEDIA_TYPE_AGENT_PAY_MAIN,
        SOCIAL_MEDIA_TYPE_MANAGEMENT_APPLY_INFO,
        SOCIAL_MEDIA_TYPE_MANAGEMENT_PAY_INFO,
        SOCIAL_MEDIA_TYPE_ADD_AGENT_PERSON,
        SOCIAL_MEDIA_TYPE_AGENT_APPLY_SELECT,
        SOCIAL_MEDIA_TYPE_AGENT_PAY_SELECT,
        SOCIAL_MEDIA_TYPE_2_INDEX,
        SOCIAL_MEDIA_TYPE_AGENCY_AUTH,
        SOCIAL_MEDIA_TYPE_AGENCY_PAY,
        SOCIAL_MEDIA_TYPE_HAS_PAID,
        SOCIAL_MEDIA_TYPE_PASSED,
        SOCIAL_MEDIA_TYPE_UNPASS,
        SOCIAL_MEDIA_TYPE_PROCESSING,
        SOCIAL_MEDIA_TYPE_MEDICINE_RECORD,
        SOCIAL_MEDIA_TYPE_EMPLOYEE_PAY_RECORD,
        SOCIAL_MEDIA_TYPE_EMPLOYEE_AUTH_RECORD,
        SOCIAL_MEDIA_TYPE_ADD_PAY_MEMBER,
        SOCIAL_MEDIA_TYPE_UNLOGIN_PAY,
        SOCIAL_MEDIA_TYPE_CANBAOXUZHI,
        SOCIAL_MEDIA_TYPE_EMPLOYEE_GRANT_RECORD,
    }

    /**
     * Raw resource id of the prompt that play will use. It stays 0, Java's default for int, until
     * setMediaSourceType runs. It survives stop, so calling play after stop repeats the same
     * prompt.
     */
    private int resourceId;

    /**
     * Private so that the only instance is the one the holder creates.
     */
    private SocialAudioPlayer() {
        mPlayer = new AudioPlayer();
    }

    /**
     * Holder idiom: the JVM loads this nested class, and so builds the instance and its
     * AudioPlayer, only on the first shareInstance call. Class initialisation makes that creation
     * happen exactly once, even across threads.
     */
    private static class SocialAudioPlayerHolder {
        private static final SocialAudioPlayer instance = new SocialAudioPlayer();
    }

    public static SocialAudioPlayer shareInstance() {
        return SocialAudioPlayerHolder.instance;
    }

    /**
     * Plays whatever resourceId holds at this moment, so call setMediaSourceType first. For
     * example, setMediaSourceType(SOCIAL_MEDIA_TYPE_HAS_PAID) followed by play() passes
     * R.raw.has_paid to the player.
     */
    public void play() {
        mPlayer.play(resourceId);
    }

    /**
     * Delegates to the shared player and does not clear the selected prompt.
     */
    public void stop() {
        mPlayer.stop();
    }

    /**
     * Only records the choice, and nothing sounds until play is called. Switching on a null type
     * throws NullPointerException and leaves the previous id in place.
     */
    public void setMediaSourceType(SocialMediaType type) {
        switch (type) {
            case SOCIA_MEDIA_TYPE_VERFY_NUMBER:
                resourceId = R.raw.verify_phone_num1;
                break;
            case SOCIA_MEDIA_TYPE_MAIN_SELECT:
                resourceId = R.raw.choose_biz;
                break;
            // Several constants map to resources with different names, such as this one to
            // town_user, COMPLETE_INTO to complete_info, FORGOTTEN_PWD3 to reset_pwd3, 2_INDEX to
            // index and ADD_PAY_MEMBER to add_agency. Search by resource name when tracing a
            // prompt.
            case SOCIA_MEDIA_TYPE_CITY_RESIDENT_PENSION_QUIRY:
                resourceId = R.raw.town_user;
                break;
            case SOCIA_MEDIA_TYPE_NEW_INSURANCE_USER:
                resourceId = R.raw.new_insurance_user;
                break;
            case SOCIA_MEDIA_TYPE_INTEGRATED_QUERY:
                resourceId = R.raw.integrated_query;
                break;
            case SOCIA_MEDIA_TYPE_PAY_RECORD:
                resourceId = R.raw.pay_record;
                break;
            case SOCIA_MEDIA_TYPE_APPLY_RECORD:
                resourceId = R.raw.apply_record;
                break;
            case SOCIA_MEDIA_TYPE_GRANT_RECORD:
                resourceId = R.raw.grant_record;
                break;
            case SOCIA_MEDIA_TYPE_LOGIN_PAGE:
                resourceId = R.raw.login_page;
                break;
            case SOCIA_MEDIA_TYPE_LOGIN:
                resourceId = R.raw.login;
                break;
            case SOCIA_MEDIA_TYPE_RENEWAL_PERSON:
                resourceId = R.raw.renewal_person;
                break;
            case SOCIAL_MEDIA_TYPE_APPLY_TREATMENT1:
                resourceId = R.raw.apply_treatment1;
                break;
            case SOCIAL_MEDIA_TYPE_COMPLETE_INTO:
                resourceId = R.raw.complete_info;
                break;
            case SOCIAL_MEDIA_TYPE_PAY_OPERATION:
                resourceId = R.raw.pay_operation;
                break;
            case SOCIAL_MEDIA_TYPE_FORGOTTEN_PWD:
                resourceId = R.raw.forgotten_pwd;
                break;
            case SOCIA_MEDIA_TYPE_FORGOTTEN_PWD3:
                resourceId = R.raw.reset_pwd3;
                break;
            case SOCIAL_MEDIA_TYPE_AGENCY_APPLY_MAIN:
                resourceId = R.raw.agent_apply_main;
                break;
            case SOCIAL_MEDIA_TYPE_AGENT_PAY_MAIN:
                resourceId = R.raw.agent_pay_main;
                break;
            case SOCIAL_MEDIA_TYPE_MANAGEMENT_APPLY_INFO:
                resourceId = R.raw.management_apply_info;
                break;
            case SOCIAL_MEDIA_TYPE_MANAGEMENT_PAY_INFO:
                resourceId = R.raw.management_pay_info;
                break;
            case SOCIAL_MEDIA_TYPE_ADD_AGENT_PERSON:
                resourceId = R.raw.add_agent_person;
                break;
            case SOCIAL_MEDIA_TYPE_AGENT_APPLY_SELECT:
                resourceId = R.raw.agemnt_apply_select;
                break;
            case SOCIAL_MEDIA_TYPE_AGENT_PAY_SELECT:
                resourceId = R.raw.agent_pay_select;
                break;
            case SOCIAL_MEDIA_TYPE_2_INDEX:
                resourceId = R.raw.index;
                break;
            case SOCIAL_MEDIA_TYPE_AGENCY_AUTH:
                resourceId = R.raw.agency_auth;
                break;
            case SOCIAL_MEDIA_TYPE_AGENCY_PAY:
                resourceId = R.raw.agency_pay;
                break;
            case SOCIAL_MEDIA_TYPE_HAS_PAID:
                resourceId = R.raw.has_paid;
                break;
            case SOCIAL_MEDIA_TYPE_PASSED:
                resourceId = R.raw.passed;
                break;
            case SOCIAL_MEDIA_TYPE_UNPASS:
                resourceId = R.raw.unpass;
                break;
            case SOCIAL_MEDIA_TYPE_PROCESSING:
                resourceId = R.raw.processing;
                break;
            case SOCIAL_MEDIA_TYPE_MEDICINE_RECORD:
                resourceId = R.raw.medicine_record;
                break;
            case SOCIAL_MEDIA_TYPE_EMPLOYEE_PAY_RECORD:
                resourceId = R.raw.employee_pay_record;
                break;
            case SOCIAL_MEDIA_TYPE_EMPLOYEE_AUTH_RECORD:
                resourceId = R.raw.employee_auth_record;
                break;
            case SOCIAL_MEDIA_TYPE_ADD_PAY_MEMBER:
                resourceId = R.raw.add_agency;
                break;
            case SOCIAL_MEDIA_TYPE_UNLOGIN_PAY:
                resourceId = R.raw.unlogin_pay;
                break;
            case SOCIAL_MEDIA_TYPE_CANBAOXUZHI:
                resourceId = R.raw.canbaoxuzhi;
                break;
            case SOCIAL_MEDIA_TYPE_EMPLOYEE_GRANT_RECORD:
                resourceId = R.raw.employee_grant_record;
                break;
            // Every current constant has its own case, so this branch is reached only by a
            // constant added later without one. It then falls back to the login prompt, the same
            // clip as SOCIA_MEDIA_TYPE_LOGIN.
            default:
                resourceId = R.raw.login;
                break;
        }
    }

}
