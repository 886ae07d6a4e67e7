/*
 * Image importer that queries an HTTP server by request code. selecionarImagem sends a GET to the
 * configured address plus ?accno= and the code, then reads the reply. It treats each value
 * StringUtil.getValores finds under imagem as an image URL and lets the user pick one in
 * DialogoSelecionarImagem. The address is the only state: configurar edits it through
 * ConfigurarDCM4CHE2025, and getXML and setXML carry it in an enderecoServidor element so
 * FabricaImportarImagem can save and restore it.
 */
package evtevex.laboratorio.util.importador.imagem;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class DCM4CHE2025 extends AbstractImportadorImagem {

    private String enderecoServidor = "";

    public DCM4CHE2025() {
    }

    public ImageIcon selecionarImagem(String codigoImagem) {
        ArrayList<String> imagens = new ArrayList<String>();
        try {
            URL url = new URL(this.enderecoServidor + "?accno="
                    + codigoImagem);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(false);
            con.connect();
            BufferedReader buf = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));
            StringBuilder retorno = new StringBuilder();
            String s;
            // Lines are joined without separators, so the extracted values must not depend on line
            // breaks.
            while ((s = buf.readLine()) != null) {
                retorno.append(s);
            }
            String[] imgs = StringUtil.getValores(retorno.toString(), "imagem");
            for (String str : imgs) {
                imagens.add(str);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e
                    .getMessage(), e.getStackTrace(), "DCM4CHE2025: 61");
        }

        if (imagens != null && imagens.size() != 0) {
            DialogoSelecionarImagem d = DialogoSelecionarImagem.novaInstancia(
                    Laboratorio.getInstancia(), "");
            // One URL that fails ends this loop, so the images after it are skipped while those
            // already added are still shown.
            try {
                for (String s : imagens) {
                    d.adicionaImagem(new ImageIcon(new URL(s)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            d.setVisible(true);
            // Null is returned both when the user cancels and when no image is selected.
            if (d.getOK()) {
                return d.getImagemSelecionada();
            }
        } else {
            Funcoes.mensagem(Laboratorio.getInstancia(),
                    "Nenhuma imagem localizada", Funcoes.MENSAGEM_INFORMACAO);
        }
        return null;
    }

    public boolean configurar() {
        ConfigurarDCM4CHE2025 conf = ConfigurarDCM4CHE2025
                .novaInstancia(Laboratorio.getInstancia());
        if (conf != null) {
            conf.setServidor(this.enderecoServidor);
            conf.setVisible(true);
            if (conf.getOK()) {
                this.enderecoServidor = conf.getServidor();
                return true;
            }
        }
        return false;
    }

    public void setXML(String xml) {
        // Keeps the current address when the input is null or holds no non-blank enderecoServidor
        // value.
        if (xml != null
                && !Funcoes.textoVazio(StringUtil.getValor(xml,
                        "enderecoServidor"))) {
            this.enderecoServidor = StringUtil.getValor(xml,
                    "enderecoServidor");
        }
    }

    public String getXML() {
        return "<enderecoServidor>" + this.enderecoServidor
                + "</enderecoServidor>";
    }

    public ProtocoloImportarImagem getProtocolo() {
        return ProtocoloImportarImagem.DCM4CHE_2_0_25;
    }

    @Override
    public ImageIcon[] imagensSelecionadas() {
        return null;
    }

}
