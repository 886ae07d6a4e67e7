/*
 * Maps each ProtocoloImportarImagem to its importer and saves or restores an importer and its
 * settings as XML. getXMLConfiguracao writes an importadorImagem element holding the protocol name
 * and, under configuracao, the importer's own getXML. getImportadorDeConfiguracao reads that back,
 * builds the importer for the named protocol and passes it the configuracao value through setXML.
 */
package evtevex.laboratorio.util.importador.imagem;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.util.ArrayList;

public class FabricaImportarImagem {

    /**
     * Only DCM4CHE_2_0_25 and DIRETORIO have importers; any other protocol, including null, yields
     * null.
     */
    public static AbstractImportadorImagem novoImportador(ProtocoloImportarImagem protocolo) {
        if (protocolo == ProtocoloImportarImagem.DCM4CHE_2_0_25) {
            return new DCM4CHE2025();
        } else if (protocolo == ProtocoloImportarImagem.DIRETORIO) {
            return new ImagensDiretorio();
        }
        return null;
    }

    /**
     * The names follow the order returned by ProtocoloImportarImagem.getProtocolos.
     */
    public static String[] getNomeProtocolos() {
        ArrayList<String> nomes = new ArrayList<String>();
        for (ProtocoloImportarImagem p : ProtocoloImportarImagem.getProtocolos()) {
            nomes.add(p.getNome());
        }
        return nomes.toArray(new String[nomes.size()]);
    }

    public static String getXMLConfiguracao(ProtocoloImportarImagem protocolo,
            AbstractImportadorImagem importador) {
        String retorno = "";
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir("importadorImagem");
        xml.escrever("protocolo", protocolo.getNome());
        if (importador != null) {
            xml.escrever("configuracao", importador.getXML());
        }
        // If closing or reading the builder throws, the error is logged and an empty string is
        // returned.
        try {
            xml.fechar("importadorImagem");
            retorno = xml.getXML();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e
                    .getMessage(), e.getStackTrace(),
                    "FabricaimportarImagem: 54");
        }
        return retorno;
    }

    public static AbstractImportadorImagem getImportadorDeConfiguracao(String xml) {
        // Returns null when the text is null, when its importadorImagem value is blank, or when it
        // names a protocol that has no importer.
        if (xml != null
                && StringUtil.getValor(xml, "importadorImagem").trim().length() > 0) {
            AbstractImportadorImagem importador = FabricaImportarImagem
                    .novoImportador(ProtocoloImportarImagem
                            .getProtocolo(StringUtil.getValor(xml, "protocolo")));
            if (importador != null) {
                importador.setXML(StringUtil.getValor(xml, "configuracao"));
                return importador;
            }
        }
        return null;
    }

}
