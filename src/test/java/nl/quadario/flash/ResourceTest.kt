/*
 * Scans the main sources for R.type.name references and resolves each one through the generated R
 * classes by reflection. It then asserts that the packaged resources report the same type and name
 * for that id. This catches any id on which the resource table and R.java disagree, and one
 * literal id is checked as well.
 */
package nl.quadario.flash

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResourceTest {

    /** Every R.type.name that the main code reads is packaged under the id that R.java gives it. */
    @Test
    fun resourcesTheCodeReadsArePackagedUnderTheirRIds() {
        val resources = RuntimeEnvironment.getApplication().resources
        // Paths are relative to the directory the tests run in. The lookbehind skips matches that
        // follow a letter, a digit, an underscore or a dot, such as
        // android.R.layout.simple_list_item_1, so platform resources are left out.
        val reads = File("src/main/java").walk().filter { it.extension in setOf("kt", "java") }
                .flatMap { Regex("""(?<![\w.])R\.(\w+)\.(\w+)""").findAll(it.readText()).map { m -> m.groupValues[1] to m.groupValues[2] } }
                .toSet()
        for ((type, name) in reads) {
            // "R$$type" builds the nested class name, such as R$id for R.id. A name missing from R
            // throws and fails the test.
            val id = Class.forName("nl.quadario.flash.R$$type").getField(name).getInt(null)
            assertEquals("R.$type.$name", "nl.quadario.flash:$type/$name", resources.getResourceName(id))
        }
        // VideoChromeClient names the dialog button selector by its number.
        assertEquals("nl.quadario.flash:drawable/dialog_button_selector", resources.getResourceName(2131165340))
    }
}
