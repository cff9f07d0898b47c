package app.auth;

import java.util.List;

/**
 * Reply of /query/queryPresentRecordDevelop.do: present records of a page.
 */
public final class GiveRecordResponse {
    public String code;
    public String message;
    public String has_next_page;
    public List<GiveRecord> PresentDetail;
}
