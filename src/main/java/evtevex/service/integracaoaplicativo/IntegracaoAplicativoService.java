package evtevex.service.integracaoaplicativo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Codificação dos textos trocados com a integração e o aplicativo (logs, comandos, chave de acesso).
 * decript desfaz encript.
 */
public class IntegracaoAplicativoService {

    public String encript(String texto) {
        if (texto == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(texto.getBytes(StandardCharsets.UTF_8));
    }

    public String decript(String texto) {
        if (texto == null) {
            return null;
        }
        return new String(Base64.getMimeDecoder().decode(texto.trim()), StandardCharsets.UTF_8);
    }

}
