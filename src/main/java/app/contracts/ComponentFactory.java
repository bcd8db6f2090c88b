/*
 * Empty FactoryInjector implementation; its no-argument constructor sets no state.
 */
package app.contracts;

public final class ComponentFactory implements FactoryInjector
{
    public ComponentFactory()
    {
    }
}
