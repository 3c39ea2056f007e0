/*
 * Plain JUnit tests of a ViewModel factory built from initializers, each tied to one class. They
 * check that creation extras are copied when wrapped and that the last initializer registered for
 * a class is used. They also check that a class with no initializer of exactly its type fails with
 * an IllegalArgumentException.
 */
package viewmodel.init

import androidx.lifecycle.ViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class InitializerViewModelFactoryTest {
    open class Named(val name: String?) : ViewModel()
    class Special : Named("special")

    /**
     * An anonymous key, so only this instance matches its entry in the map.
     */
    private val nameKey = object : CreationExtras.Key<String> {}

    @Test
    fun registeredInitializerBuildsFromCopiedExtras() {
        val source = MutableExtras(CreationExtras()).apply { put(nameKey, "first") }
        val extras = MutableExtras(source)
        // This change to the source happens after the copy and does not reach extras, so the
        // initializer still reads "first".
        source.put(nameKey, "later")
        val factory = InitializerViewModelFactory(ViewModelInitializer(Named::class.java) { Named(it.map[nameKey] as String?) })
        assertEquals("first", factory.create(Named::class.java, extras).name)
    }

    @Test
    fun lastMatchingInitializerWins() {
        val factory = InitializerViewModelFactory(
            ViewModelInitializer(Named::class.java) { Named("a") },
            ViewModelInitializer(Named::class.java) { Named("b") },
        )
        assertEquals("b", factory.create(Named::class.java, MutableExtras(CreationExtras())).name)
    }

    @Test
    fun unregisteredClassOrSubclassFails() {
        val factory = InitializerViewModelFactory(ViewModelInitializer(Named::class.java) { Named("a") })
        // Special is a subclass and ViewModel a superclass of the registered Named. Both fail, so
        // classes are matched exactly.
        for (modelClass in listOf(Special::class.java, ViewModel::class.java)) {
            val error = assertThrows(IllegalArgumentException::class.java) {
                factory.create(modelClass, MutableExtras(CreationExtras()))
            }
            assertTrue(error.message!!.startsWith("No initializer set for given class ${modelClass.name}"))
        }
    }
}
