/*
 * Paging counts read from JSON: total results and results per page, both ints that read 0 when
 * absent from the input.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown properties are skipped, so extra fields in the response do not fail the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YoutubeVideoPageInfo implements Serializable {
    private int totalResults;
    private int resultsPerPage;

    public int getTotalResults() {
        return totalResults;
    }

    public int getResultsPerPage() {
        return resultsPerPage;
    }

    public void setTotalResults(final int totalResults) {
        this.totalResults = totalResults;
    }

    public void setResultsPerPage(final int resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }
}
