/*
 * Runs the Rapid portal as a portlet with one RapidData per session from SessionManager. doView
 * refreshes the file browsers and includes the JSP named after the current page; processAction
 * parses the multipart form, writes posted values into the job variables of the current page's
 * symbols, validates them, refreshes the browsers and presses the named button, turning any
 * RapidException into an errormessage render parameter. destroy stops the database.
 */
package uk.ac.talrefen.rapid.portlets;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.portlet.PortletFileUpload;

import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.symbol.Symbol;
import uk.ac.talrefen.rapid.symbol.impl.FileUploadSymbol;
import uk.ac.talrefen.rapid.value.Value;

/**
 * Shows the current page of the Rapid portal and takes its form: the posted fields go into the
 * job variables of their symbols, are validated, and the pressed button runs.
 */
public class RapidPortlet extends GenericPortlet {

    /**
     * @return the logged-in user, or null when anonymous
     */
    public static String getUserName(PortletRequest request) {
        return request.getRemoteUser();
    }

    private RapidData getRapidData(PortletRequest request) throws PortletException {
        try {
            // Any failure reading the document is rethrown as a PortletException with the cause
            // kept.
            return SessionManager.getRapidData(request.getPortletSession(), getUserName(request));
        } catch (Exception ex) {
            throw new PortletException("Cannot read the Rapid document: " + ex.getMessage(), ex);
        }
    }

    @Override
    protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        RapidData rapidData = getRapidData(request);
        try {
            rapidData.getFileBrowserTable().update(rapidData.getFileSystemTable(), rapidData.getJobData());
        } catch (RapidException ex) {
            // each browser shows its own error
        }
        response.setContentType("text/html");
        // The page name maps straight to /jsp/<page>.jsp, so the first configured page is shown
        // until a button changes it.
        getPortletContext().getRequestDispatcher("/jsp/" + rapidData.getCurrentPage() + ".jsp").include(request, response);
    }

    @Override
    public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
        RapidData rapidData = getRapidData(request);
        Map<String, List<String>> fields = new HashMap<String, List<String>>();
        Map<String, FileItem> files = new HashMap<String, FileItem>();
        try {
            for (FileItem item : new PortletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
                if (item.isFormField()) {
                    // Values of a repeated field are kept in posting order, decoded as UTF-8.
                    fields.computeIfAbsent(item.getFieldName(), name -> new Vector<String>()).add(item.getString("UTF-8"));
                } else if (item.getName() != null && item.getName().length() > 0) {
                    // Only file inputs with a chosen file are kept; a later one with the same
                    // field name replaces an earlier one.
                    files.put(item.getFieldName(), item);
                }
            }
            JobData jobData = rapidData.getJobData();
            // Only symbols of the page being shown are read, and the page is taken before any
            // button can change it; read-only symbols are neither written nor validated.
            for (Symbol symbol : rapidData.getSymbolTable().getSymbolsByPage(rapidData.getCurrentPage())) {
                if (symbol.isReadOnly()) continue;
                String name = symbol.getSymbolName();
                if (symbol instanceof FileUploadSymbol) {
                    // With no file posted the variable keeps its earlier upload.
                    if (files.containsKey(name)) symbol.put(jobData, files.get(name));
                } else {
                    // A symbol with no posted field is given an empty list rather than being
                    // skipped.
                    symbol.put(jobData, fields.getOrDefault(name, new Vector<String>()));
                }
                Value value = symbol.get(jobData);
                if (!value.validate()) {
                    response.setRenderParameter("errormessage", String.valueOf(value.getErrorMessage()));
                    // The first invalid value stops the action: symbols after it are not written,
                    // and no browser update or button press runs, though earlier symbols keep
                    // their new values.
                    return;
                }
            }
            rapidData.getFileBrowserTable().update(rapidData.getFileSystemTable(), jobData);
            List<String> button = fields.get("button");
            // The button field's first value names the button; an empty value presses nothing.
            if (button != null && button.get(0).length() > 0) {
                rapidData.getButtonTable().getButton(button.get(0)).press(rapidData);
            }
        } catch (FileUploadException ex) {
            response.setRenderParameter("errormessage", "Error reading the form: " + ex.getMessage());
        } catch (RapidException ex) {
            response.setRenderParameter("errormessage", ex.getMessage());
        }
    }

    @Override
    public void destroy() {
        SessionManager.stopDatabase();
        super.destroy();
    }
}
