package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** Stand-in for a command that a plug-in's plugin.yml declares. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owner.getName() + " - plugin is disabled.");
            return true;
        }
        // There is no permission check and no usage message on false, unlike Bukkit's
        // PluginCommand.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
