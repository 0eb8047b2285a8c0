/*
 * Subclass of FileProvider that adds nothing, so it behaves exactly like FileProvider.
 */
package bet.adv.online;

import androidx.core.content.FileProvider;

public class InstallFileProvider extends FileProvider {
}
