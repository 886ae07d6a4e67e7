/*
 * Lets the HTML editor kit show images whose src is an inline data: URL. The view factory gives
 * such IMG elements a custom image view, and that view builds a URL tied to its own stream
 * handler. The handler reads the bytes from the URL text after the first comma: base64 through the
 * MIME decoder, or percent-encoded text as UTF-8. No "data" protocol has to be registered and no
 * connection is opened.
 */
package evtevex.util.email;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

/**
 * Editor HTML do corpo de e-mail: mostra as imagens embutidas no texto como
 * src="data:image/png;base64,..." (quebradas em linhas), que o HTMLEditorKit padrão não carrega
 */
public class EditorHTMLCustomizadoEmail extends HTMLEditorKit {

    /**
     * One factory per kit, returned on every getViewFactory call.
     */
    private final ViewFactory fabrica = new FabricaEmail();

    @Override
    public ViewFactory getViewFactory() {
        return fabrica;
    }

    private static class FabricaEmail extends HTMLFactory {
        @Override
        public View create(Element elem) {
            AttributeSet atributos = elem.getAttributes();
            Object nome = atributos.getAttribute(StyleConstants.NameAttribute);
            // Identity comparison works because the name attribute holds the shared HTML.Tag
            // constant.
            if (nome == HTML.Tag.IMG) {
                Object src = atributos.getAttribute(HTML.Attribute.SRC);
                // Surrounding spaces are trimmed before the prefix test; any other IMG falls
                // through to the standard factory.
                if (src != null && src.toString().trim().startsWith("data:")) {
                    return new ImagemEmbutidaView(elem, src.toString().trim());
                }
            }
            return super.create(elem);
        }
    }

    private static class ImagemEmbutidaView extends ImageView {
        private final String src;

        ImagemEmbutidaView(Element elem, String src) {
            super(elem);
            this.src = src;
        }

        @Override
        public URL getImageURL() {
            try {
                // Whitespace inside the src, such as line breaks in the base64, is removed first.
                // The handler is passed directly, so the "data" scheme needs no registration. On a
                // malformed URL, null leaves the image unloaded.
                return new URL(null, src.replaceAll("\\s", ""), new DadosEmbutidosHandler());
            } catch (MalformedURLException e) {
                return null;
            }
        }
    }

    /**
     * Lê o conteúdo de uma URL data: (base64 ou texto)
     */
    private static class DadosEmbutidosHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(final URL u) throws IOException {
            return new URLConnection(u) {
                @Override
                public void connect() {
                    // Nothing to open; the data is taken from the URL text in getInputStream.
                    connected = true;
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    String url = u.toExternalForm();
                    // The header is everything before the first comma, e.g.
                    // "data:image/png;base64"; with no comma there is no data part.
                    int virgula = url.indexOf(',');
                    if (virgula < 0) {
                        throw new IOException("URL data inválida.");
                    }
                    String cabecalho = url.substring(0, virgula);
                    String dados = url.substring(virgula + 1);
                    // The MIME decoder skips characters outside the base64 alphabet instead of
                    // failing.
                    byte[] bytes = cabecalho.endsWith(";base64")
                            ? Base64.getMimeDecoder().decode(dados)
                            : java.net.URLDecoder.decode(dados, "UTF-8").getBytes(StandardCharsets.UTF_8);
                    return new ByteArrayInputStream(bytes);
                }
            };
        }
    }
}
