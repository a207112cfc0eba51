package se.calrelix.venus.base.model.tree;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.lookup.Lookups;

import se.calrelix.venus.core.domain.DomainEntity;

/**
 * A node for a domain object, which is also in the node's lookup. Its properties, shown for
 * example as table columns, are read through getters named in getProperties.
 */
public class DomainNode<T> extends AbstractNode
{
    private final T domainObject;

    public DomainNode(Children children, T domainObject)
    {
        super(children, Lookups.singleton(domainObject));
        this.domainObject = domainObject;
        if (domainObject instanceof DomainEntity && ((DomainEntity) domainObject).getName() != null)
        {
            setName(((DomainEntity) domainObject).getName());
        }
    }

    public T getDomainObject()
    {
        return domainObject;
    }

    /**
     * The properties of the node's sheet. Subclasses add to the list this gives.
     */
    protected List<Node.Property> getProperties()
    {
        return new ArrayList<Node.Property>();
    }

    @Override
    protected Sheet createSheet()
    {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        for (Node.Property property : getProperties())
        {
            set.put(property);
        }
        sheet.put(set);
        return sheet;
    }

    /**
     * Adds a read-only property read by the named getter of the domain object.
     */
    protected <V> void addProperty(List<Node.Property> properties, Class<V> type, String getter, String name)
    {
        addProperty(domainObject, properties, type, getter, name);
    }

    /**
     * Adds a read-only property read by the named public getter of bean.
     */
    protected <V> void addProperty(Object bean, List<Node.Property> properties, Class<V> type, String getter, String name)
    {
        try
        {
            properties.add(new Reflection<V>(bean, type, getter, name));
        }
        catch (NoSuchMethodException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * A read-only property that also gives the bean its getter is called on, for renderers.
     */
    public static class Reflection<V> extends PropertySupport.Reflection<V>
    {
        public Reflection(Object bean, Class<V> type, String getter, String name) throws NoSuchMethodException
        {
            super(bean, type, bean.getClass().getMethod(getter), null);
            setName(name);
        }

        public Object getBean()
        {
            return instance;
        }
    }
}
