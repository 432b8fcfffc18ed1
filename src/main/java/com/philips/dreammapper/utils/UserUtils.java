package com.philips.dreammapper.utils;

import android.text.TextUtils;

import com.philips.dreammapper.models.RespironicsUser;

import unnamed.UserRepository;

/**
 * Null-safe checks on a RespironicsUser, plus a helper that updates the stored user's
 * first-time-use flag through UserRepository.
 */
public class UserUtils {

    public static boolean hasMask(RespironicsUser user) {
        // Returns false when the user or its mask is null; otherwise returns true only if the
        // mask's name() is non-empty.
        if (user != null && user.getMask() != null) {
            return !TextUtils.isEmpty(user.getMask().name());
        } else
            return false;
    }


    public static boolean hasDeviceSerialNumber(RespironicsUser user) {
        boolean isApproved = false;
        // Each link of the chain is checked for null, so a missing user, config state or current
        // device gives false instead of an exception.
        if (user != null && user.mDeviceConfigState != null && user.mDeviceConfigState.mCurrentDevice != null) {
            isApproved = !TextUtils.isEmpty(user.mDeviceConfigState.mCurrentDevice.pcmSerialNumber);
        }
        return isApproved;
    }

    public static void setFirstTimeUse(boolean isFirstTimeUse) {
        UserRepository userRepo = new UserRepository();
        RespironicsUser user = userRepo.getUser();
        // When the repository returns no user, nothing is changed or saved.
        if (user != null) {
            user.firstTimeUse = isFirstTimeUse;
            userRepo.saveUser(user);
        }
    }
}
