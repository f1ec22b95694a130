package com.batch.android;

import com.batch.android.annotation.KeepAnnotation;
import com.batch.android.parameters.ApplicationDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An object that holds information for an incoming {@link Offer}.
 * You might want to use the type and missingApplications to show a popup to the user indicating why he can't use the {@link Offer} right now.
 *
 */
@KeepAnnotation
public final class CodeErrorInfo
{
    private CodeErrorInfoType type;
    private List<Application> missingApplications;

    ////////////////////////////////////////////////////

    public CodeErrorInfo(CodeErrorInfoType type)
    {
        // The list is created before the null check, so a constructed instance never holds a null
        // list, and hasMissingApplications and toString can rely on it.
        this.missingApplications = new ArrayList<Application>();

        if (type == null)
        {
            throw new NullPointerException("type==null");
        }

        this.type = type;
    }

    /**
     * Wraps each descriptor as an Application. A null list gives the same result as the
     * one-argument constructor, with no missing applications.
     */
    public CodeErrorInfo(CodeErrorInfoType type, List<ApplicationDescriptor> missingApplicationList)
    {
        this(type);

        if (missingApplicationList != null)
        {
            for (ApplicationDescriptor AppDesc : missingApplicationList)
            {
                // The flag is true only for SCHEME descriptors; any other descriptor type passes
                // false. A null element in the list throws a NullPointerException here.
                this.missingApplications.add(new Application(AppDesc.valueParameter, AppDesc.type == ApplicationDescriptor.DescriptorType.SCHEME));
            }
        }
    }

    ///////////////////////////////////////////////////

    /**
     * Returns a List of {@link Application} instances.
     * The List contains the missing applications to use the Offer.
     *  
     * If you need to use some defaults strings to display on a popup, the use switch on the {@link #getType()} result for localized strings.
     * 
     * @return A List of {@link Application} instances
     */
    public List<Application> getMissingApplications()
    {
        // A read-only view over the internal list, not a copy. Callers cannot add or remove
        // entries.
        return Collections.unmodifiableList(missingApplications);
    }

    /**
     * Get the reason why the incoming Offer can't be applied right now.
     * The aim for this type is to provide a way to localise a human readable message explaining the situation to the user.
     * You should always check this to know why an Offer can't be used and show a useful popup to the user using his language.
     * 
     * @return The type
     */
    public CodeErrorInfoType getType()
    {
        return this.type;
    }

    /**
     * Tells if this {@link CodeErrorInfo} contains a List of {@link Application} instances.
     * The List contains the missing applications to use the Offer.
     * @return <code>true</code> if the list is not empty, <code>false</code> otherwise.
     */
    public boolean hasMissingApplications()
    {
        return !missingApplications.isEmpty();
    }

    /**
     * For debug purpose
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Type: " + this.type);
        
        if (hasMissingApplications())
        {
            sb.append(" (");
            for (Application o : missingApplications)
            {
                sb.append("{");

                if (o.hasScheme())
                {
                    sb.append("scheme:" + o.getScheme());
                }
                
                if (o.hasBundleId())
                {
                    // The comma is written only when an entry has both a scheme and a bundle id.
                    if (o.hasScheme())
                    {
                        sb.append(",");
                    }
                    sb.append("bundle:" + o.getBundleId());
                }
                
                sb.append("},");
            }
            // Every entry ends with "},", so this drops the comma after the last one. It is only
            // reached with a non-empty list. Example: "Type: X ({scheme:a},{bundle:b})".
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }

        return sb.toString();
    }
}
