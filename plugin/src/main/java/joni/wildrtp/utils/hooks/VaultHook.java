package joni.wildrtp.utils.hooks;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Charges and refunds teleports through Vault's economy, when Vault and an economy plugin are
 * present.
 */
public class VaultHook {

    public enum FailureReason {
        NO_ECONOMY, INSUFFICIENT_FUNDS, TRANSACTION_FAILED
    }

    /**
     * failureReason is null and chargedAmount the amount taken when successful.
     */
    public record ChargeResult(boolean successful, FailureReason failureReason, double chargedAmount) {
    }

    /**
     * The prices of one teleport: fixed, per block of distance, and for a change of world.
     */
    public record PaymentSettings(double fixed_amount, double distance_amount, double distance_world_change) {
    }

    private Economy economy() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return null;
        return Bukkit.getServicesManager().load(Economy.class);
    }

    public ChargeResult charge(Player player, double amount) {
        Economy economy = economy();
        if (economy == null) return new ChargeResult(false, FailureReason.NO_ECONOMY, 0);
        if (!economy.has(player, amount)) return new ChargeResult(false, FailureReason.INSUFFICIENT_FUNDS, 0);
        if (!economy.withdrawPlayer(player, amount).transactionSuccess()) {
            return new ChargeResult(false, FailureReason.TRANSACTION_FAILED, 0);
        }
        return new ChargeResult(true, null, amount);
    }

    public void refund(Player player, double amount) {
        Economy economy = economy();
        if (economy != null && amount > 0) {
            economy.depositPlayer(player, amount);
        }
    }
}
