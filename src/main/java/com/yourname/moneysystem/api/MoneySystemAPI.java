package com.yourname.moneysystem.api;

import com.yourname.moneysystem.MoneySystem;

import java.util.UUID;

/**
 * MoneySystem API - للمطورين الخارجيين
 * استخدم هذا الملف للتفاعل مع نظام الاقتصاد من إضافاتك
 */
public class MoneySystemAPI {

    /**
     * Set once by initialize. Until then, every method falls back to a neutral result and never
     * reaches the economy manager.
     */
    private static MoneySystem plugin;

    /**
     * تهيئة الـ API
     */
    public static void initialize(MoneySystem instance) {
        plugin = instance;
    }

    /**
     * الحصول على رصيد اللاعب
     * 
     * @param playerUUID UUID اللاعب
     * @return الرصيد الحالي
     */
    public static double getBalance(UUID playerUUID) {
        // Before initialize, every player reads as having 0.0.
        if (plugin == null)
            return 0.0;
        return plugin.getEconomyManager().getBalance(playerUUID);
    }

    /**
     * إضافة أموال للاعب
     * 
     * @param playerUUID UUID اللاعب
     * @param amount     المبلغ المضاف
     * @return true إذا نجحت العملية
     */
    public static boolean addMoney(UUID playerUUID, double amount) {
        if (plugin == null)
            return false;
        return plugin.getEconomyManager().addMoney(playerUUID, amount);
    }

    /**
     * سحب أموال من اللاعب
     * 
     * @param playerUUID UUID اللاعب
     * @param amount     المبلغ المسحوب
     * @return true إذا نجحت العملية
     */
    public static boolean removeMoney(UUID playerUUID, double amount) {
        if (plugin == null)
            return false;
        return plugin.getEconomyManager().removeMoney(playerUUID, amount);
    }

    /**
     * تعيين رصيد اللاعب
     * 
     * @param playerUUID UUID اللاعب
     * @param amount     الرصيد الجديد
     */
    public static void setBalance(UUID playerUUID, double amount) {
        // Before initialize, the call is silently ignored.
        if (plugin == null)
            return;
        plugin.getEconomyManager().setBalance(playerUUID, amount);
    }

    /**
     * التحقق من كفاية الرصيد
     * 
     * @param playerUUID UUID اللاعب
     * @param amount     المبلغ المطلوب
     * @return true إذا كان الرصيد كافياً
     */
    public static boolean hasEnough(UUID playerUUID, double amount) {
        // Goes through getBalance, so before initialize this is true only for amounts of 0 or
        // less.
        return getBalance(playerUUID) >= amount;
    }
}
