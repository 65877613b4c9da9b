/*
 * Downloads one book's JSON, maps it to the requested type and rewrites the HTML of every index,
 * chapter and subject entry before returning it. Note bodies found in that HTML are cut out and
 * stored as separate reference rows keyed to the book and entry. Progress goes out on the default
 * EventBus in two phases: the download maps onto 0–80 and per-entry processing onto 80–100,
 * followed by a final 100 event and a finished event. Cancellation is checked between steps, so a
 * cancelled task stops processing and posts nothing further. The parsed result is cast to
 * ResponseData, so T must be assignable to it.
 */
package com.evvavik.alqalam.requests;

import de.greenrobot.event.EventBus;

import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.controllers.text.TagBuilder;
import com.evvavik.alqalam.db.ResponseData;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TReference;
import com.evvavik.alqalam.db.tables.TSubject;
import com.evvavik.alqalam.utils.HttpRequest;
import com.evvavik.alqalam.utils.GeneralUtils;
import com.mellevia.request.json.JsonRequest;

import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class ContentFetchTask<T> extends JsonRequest<T> {

    /**
     * Book the fetched content belongs to; it is sent with every progress event and stored on each
     * extracted reference.
     */
    int bookId;

    public ContentFetchTask(Class<T> clazz, String url, int bookId) {
        super(clazz, url);
        this.bookId = bookId;
    }

    /**
     * Returns null when the task is cancelled before parsing; any failure is printed and rethrown
     * to the caller.
     */
    @Override
    public T loadDataFromNetwork() throws Exception {
        T result = null;
        HashMap<String, String> headers = new HashMap<>();
        try {
            GeneralUtils.L_large("Request Get URL", "Try To Connect To:" + this.url);
            final HttpRequest request = HttpRequest.get(url);
            // The download fills the first 80 percent of the progress, content processing the rest
            request.setProgressListener(new HttpRequest.ProgressListener() {
                @Override
                public void onProgress(long total) {
                    // With an unknown length (zero or less) no download progress is posted; for
                    // example, 400 of 1000 bytes gives (400/1000)*80 = 32.
                    float contentLength = request.contentLength();
                    if (contentLength > 0.0f && !isCancelled()) {
                        EventBus.getDefault().post(new AppEvents.DownloadProgress((int) ((total / contentLength) * 80), bookId, -1L));
                    }
                }
            });

            if (!this.isCancelled()) {
                // The empty header map is sent as is, and the body is decoded with the charset
                // parameter of the response Content-Type.
                String body = request.headers(headers).body(request.parameter("Content-Type", "charset"));
                if (!this.isCancelled()) {
                    StringBuilder buf = new StringBuilder();
                    String tag = "Request";
                    buf.append(":\nSTART GET>>>>:\n").append(" -URL:").append(url).append("\n");
                    buf.append("-JSON:").append("\n").append(body).append("\n");
                    buf.append("<<<<<<END GET");
                    GeneralUtils.L_large(tag, buf.toString());
                    result = AlqalamApplication.getObjectMapper().readValue(body, clazz);
                    // Entries are rewritten in place before the 100 and finished events are
                    // posted, so listeners see completion only after processing is done.
                    saveContent((ResponseData) result);
                    EventBus.getDefault().post(new AppEvents.DownloadProgress(100, bookId, -1L));
                    EventBus.getDefault().post(new AppEvents.DownloadFinished());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    private void saveContent(ResponseData data) {
        if (!isCancelled() && data != null) {

            final List<TIndex> indices = (List) data.getIndexes();
            final List<TChapter> chapters = (List) data.getChapters();
            final List<TSubject> subjects = (List) data.getSubjects();

            // Starting at 1 avoids division by zero and keeps the last entry below 100; with three
            // entries the total is 4 and the third posts 80 + (3/4)*20 = 95.
            double total = 1.0;
            if (indices != null)
                total = total + indices.size();
            if (chapters != null)
                total = total + chapters.size();
            if (subjects != null)
                total = total + subjects.size();

            // A single counter runs across all three loops, so progress keeps rising from indices
            // through chapters to subjects.
            int i = 0;
            if (indices != null && !indices.isEmpty()) {
                for (TIndex index : indices) {
                    if (!isCancelled()) {
                        i++;

                        index.setS_content(processHtml(index.getS_content(), bookId, index.getContentType(), index.getPk_i_id()));
                        EventBus.getDefault().post(new AppEvents.DownloadProgress((int) (80 + (i / total) * 20), bookId, -1L));

                    } else return;
                }
            }
            if (chapters != null && !chapters.isEmpty()) {
                for (TChapter chapter : chapters) {
                    if (!isCancelled()) {
                        i++;
                        chapter.setS_content(processHtml(chapter.getContent(), bookId, chapter.getContentType(), chapter.getPk_i_id()));
                        EventBus.getDefault().post(new AppEvents.DownloadProgress((int) (80 + (i / total) * 20), bookId, -1L));

                    } else return;
                }

            }

            if (subjects != null && !subjects.isEmpty()) {
                for (TSubject subject : subjects) {
                    if (!isCancelled()) {
                        i++;
                        subject.setS_content(processHtml(subject.getContent(), bookId, subject.getContentType(), subject.getPk_i_id()));
                        EventBus.getDefault().post(new AppEvents.DownloadProgress((int) (80 + (i / total) * 20), bookId, -1L));

                    } else return;
                }
            }
        }
    }

    /**
     * Returns an empty string if cancelled. Otherwise it stores each noteBody element as a
     * reference, removes it from the document and returns the flattened HTML.
     */
    private String processHtml(String htmlContent, Integer bookId, String contentType, Integer contentId) {

        if (isCancelled()) return "";
        Document doc = TagBuilder.formatBody(htmlContent);

        Elements refs = doc.getElementsByAttributeValue("class", "noteBody");

        for (Element ref : refs) {

            // Only the digits of the id are kept, so "note12" becomes 12; an id with no digits
            // throws NumberFormatException, which is not caught here.
            Integer refId = Integer.parseInt(ref.attr("id").replaceAll("[\\D]+", ""));
            String content = ref.html();
            TReference reference = new TReference();
            reference.setI_reference_id(refId);
            reference.setS_content(content);
            reference.setFk_i_book_id(bookId);

            reference.setS_content_type(contentType);
            reference.setI_content_id(contentId);
            // Removing the note keeps its text out of the returned body, since it now lives in the
            // reference row.
            ref.remove();
            try {
                // A failed save is printed and skipped, so the other references are still stored.
                TReference.getDao().createOrUpdate(reference);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String body = doc.html();
        // Newlines and spaces next to tags are stripped, opening p tags are dropped and closing
        // ones turn into line breaks; "<p> Hi </p>" becomes "Hi<br/>".
        return body.replaceAll("\\n", "")
                .replaceAll(">[ ]+", ">")
                .replaceAll("[ ]+<", "<")
                .replaceAll("<p.*?>", "")
                .replaceAll("</p>", "<br/>")
                .replaceAll("</br.*?>", "<br/>");

    }
}
