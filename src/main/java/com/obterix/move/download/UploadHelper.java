/*
 * Builds multipart/form-data request bodies in memory from form fields whose content is a String
 * or a File, and supplies the matching HTTP headers. encode writes each part as a boundary line, a
 * Content-Disposition header, a blank line and the raw bytes, then closes the body with the final
 * boundary. getUploadHttpProperty announces the same boundary in the Content-Type header, so the
 * two must share TAG_BOUNDARY. encodeWithoutTag returns just one entity's content bytes with no
 * multipart framing. UploadEntity holds the field name, file name and content that these methods
 * read.
 */
package com.obterix.move.download;

import com.obterix.move.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class UploadHelper {

    private static final String TAG_HYPHENS = "--";
    /**
     * Used both by the part separators in encode and by the Content-Type header in
     * getUploadHttpProperty; a server can split the body only when the two agree.
     */
    private static final String TAG_BOUNDARY = "AxKhTmLbOuNdArY12aX";
    private static final String TAG_END = "\r\n";
    /**
     * Read size for copying file content: 2 * 1024 = 2048 bytes per read call.
     */
    private static final int LENGHT_BUFFER = 2 * 1024;

    /**
     * One form part: formData becomes the name in Content-Disposition, and fileName is written
     * only when the content is a File; encode and encodeWithoutTag write content only when it is a
     * String or a File.
     */
    public static class UploadEntity {
        private String formData;
        private String fileName;
        private Object content;
        private String encoding = "UTF-8";

        public UploadEntity(String formData, Object content) {
            this.formData = formData;
            this.content = content;
        }

        public UploadEntity(String formData, String fileName, Object content) {
            this.formData = formData;
            this.fileName = fileName;
            this.content = content;
        }

        public UploadEntity(String formData, String fileName, Object content, String encoding) {
            this.formData = formData;
            this.fileName = fileName;
            this.content = content;
            this.encoding = encoding;
        }

        public String getFormData() {
            return formData;
        }

        public void setFormData(String formData) {
            this.formData = formData;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Object getContent() {
            return content;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        public String getEncoding() {
            return encoding;
        }

        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }
    }

    /**
     * Returns the content bytes alone: a String as UTF-8 bytes, a File copied in 2048-byte chunks.
     * A null entity gives null; null content, or content of any other type, gives an empty array.
     */
    public static byte[] encodeWithoutTag(UploadEntity entity) throws Exception {
        byte[] result = null;
        if (entity != null) {
            ByteArrayOutputStream os = null;
            try {
                os = new ByteArrayOutputStream();
                Object data = entity.getContent();
                if (data != null) {
                    if (data instanceof String) {
                        os.write(((String) data).getBytes("UTF-8"));
                    } else if (data instanceof File) {
                        BufferedInputStream is = null;
                        try {
                            is = new BufferedInputStream(new FileInputStream((File) data));
                            byte[] buffer = new byte[LENGHT_BUFFER];
                            int readLength;
                            while ((readLength = is.read(buffer, 0, LENGHT_BUFFER)) != -1) {
                                os.write(buffer, 0, readLength);
                            }
                        } catch (Exception e2) {
                            Log.e(e2);
                            // The read failure is logged and rethrown so the caller sees it, and
                            // the finally block still closes the file stream.
                            throw e2;
                        } finally {
                            try {
                                if (is != null)
                                    is.close();
                            } catch (Exception e) {
                                Log.v(e);
                            }
                        }
                    }
                }
                os.flush();
                result = os.toByteArray();
            } catch (Exception e) {
                Log.e(e);
                throw e;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        Log.v(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Example: one entity with formData "a" and content "b" yields CRLF, --boundary CRLF,
     * Content-Disposition: form-data; name="a" CRLF CRLF, b CRLF, then --boundary-- CRLF. With no
     * entities, or only null ones, the result is the leading CRLF followed by the closing
     * boundary.
     */
    public static byte[] encode(UploadEntity... entities) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            os.write(TAG_END.getBytes("UTF-8"));
            if (entities != null && entities.length > 0) {
                for (int index = 0, count = entities.length; index < count; index++) {
                    UploadEntity entity = entities[index];
                    // Null entries are skipped without writing a separator.
                    if (entity == null) {
                        continue;
                    }
                    appendSeparator(os);
                    Object data = entity.getContent();
                    if (data != null) {
                        if (data instanceof String) {
                            // Text parts carry no Content-Type header, and their value is always
                            // encoded as UTF-8.
                            os.write(("Content-Disposition: form-data; name=\"" + entity.formData + "\"")
                                    .getBytes("UTF-8"));
                            appendTransition(os);
                            os.write(((String) data).getBytes("UTF-8"));
                            os.write(TAG_END.getBytes("UTF-8"));
                        } else if (data instanceof File) {
                            // File parts add filename and a generic octet-stream Content-Type;
                            // string concatenation writes a null file name as the text null.
                            os.write(("Content-Disposition: form-data; name=\"" + entity.formData + "\";filename=\""
                                    + entity.getFileName() + "\"").getBytes("UTF-8"));
                            os.write(TAG_END.getBytes("UTF-8"));
                            os.write("Content-Type: application/octet-stream".getBytes("UTF-8"));
                            appendTransition(os);
                            BufferedInputStream is = null;
                            try {
                                is = new BufferedInputStream(new FileInputStream((File) data));
                                byte[] buffer = new byte[LENGHT_BUFFER];
                                int readLength;
                                while ((readLength = is.read(buffer, 0, LENGHT_BUFFER)) != -1) {
                                    os.write(buffer, 0, readLength);
                                }
                            } catch (Exception e2) {
                                Log.e(e2);
                                throw e2;
                            } finally {
                                try {
                                    if (is != null)
                                        is.close();
                                } catch (Exception e) {
                                    Log.v(e);
                                }
                            }
                            // Each part's data ends with CRLF so the next boundary line starts on
                            // its own line.
                            os.write(TAG_END.getBytes("UTF-8"));
                        }
                    }
                }
            }
            // The boundary with -- on both sides marks the end of the whole body.
            os.write(TAG_HYPHENS.getBytes("UTF-8"));
            os.write(TAG_BOUNDARY.getBytes("UTF-8"));
            os.write(TAG_HYPHENS.getBytes("UTF-8"));
            os.write(TAG_END.getBytes("UTF-8"));
            os.flush();
            return os.toByteArray();
        } catch (Exception e) {
            Log.e(e);
            throw e;
        } finally {
            // Closing a ByteArrayOutputStream does not affect the returned array, which
            // toByteArray has already copied.
            os.close();
        }
    }

    /**
     * Builds a new map on each call, so callers may change it freely; the boundary in Content-Type
     * is the same one encode writes between parts.
     */
    public static HashMap<String, Object> getUploadHttpProperty() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Connection", "Keep-Alive");
        map.put("Content-Type", "multipart/form-data;boundary=" + TAG_BOUNDARY);
        return map;
    }

    private static void appendSeparator(ByteArrayOutputStream os) throws Exception {
        os.write(TAG_HYPHENS.getBytes("UTF-8"));
        os.write(TAG_BOUNDARY.getBytes("UTF-8"));
        os.write(TAG_END.getBytes("UTF-8"));
    }

    /**
     * The first CRLF ends the last header line, and the second is the blank line that separates
     * the headers from the content.
     */
    private static void appendTransition(ByteArrayOutputStream os) throws Exception {
        os.write(TAG_END.getBytes("UTF-8"));
        os.write(TAG_END.getBytes("UTF-8"));
    }

}
