/*
 * Builds the SOAP request text for sending pending samples and procedures as one string. The
 * public method writes the envelope opening, then nests the credentials, patient and order fields,
 * then one procedure block per exam, then closes each element in reverse order and finally the
 * envelope. Element names come from DBCamposEnviaAmostraProcedimentos, and writing goes through an
 * EscreverXmlDB buffer whose getXML yields the result. Members are static and the constructor is
 * private, which keeps other classes from creating instances.
 */
package evtevex.service.triagem.externo;

import evtevex.laboratorio.triagem.externo.exportadores.db2.EscreverXmlDB;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilderException;

import java.util.List;

public class GeradorXmlAmostraPendentes {
        
    private GeradorXmlAmostraPendentes() {
        
    }
    
    public static String geraXmlEnviaAmostrasProcedimentosPendentes(String configuracaoLabExterno, String nomePaciente, String numeroApoiado, String numeroDB, String dataHora, List<ExameEnviaAmostra> exames) throws XMLStringBuilderException {
        
       // Code and password are read by key from the lab configuration text, and whatever
       // StringUtil.getValor returns goes straight into the CodigoApoiado and
       // CodigoSenhaIntegracao elements.
       String codigoConfiguracao = StringUtil.getValor(configuracaoLabExterno,"codigo");
       String senhaIntegracao = StringUtil.getValor(configuracaoLabExterno, "senha");
        
        EscreverXmlDB xml = new EscreverXmlDB();
        // The envelope, header and opening Body are written as raw text before the first abrir, so
        // the diag prefix used by every element is declared by the envelope.
        comecoArquivoSQL(xml);
        xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_ENVIA_AMOSTRAS_PROCEDIMENTOS_PENDENTES.getTag());
        xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_REQUEST.getTag());
        xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_CODIGO_APOIADO.getTag());
        xml.escrever(codigoConfiguracao);
        xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_CODIGO_APOIADO.getTag());
        xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_CODIGO_SENHA_INTEGRACAO.getTag());
        xml.escrever(senhaIntegracao);
        xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_CODIGO_SENHA_INTEGRACAO.getTag());
        xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_AMOSTRAS.getTag());
        xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_NOME_PACIENTES.getTag());
        xml.escrever(nomePaciente);
        xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_NOME_PACIENTES.getTag());
        xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag());
        xml.escrever(numeroApoiado);
        xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag());
        xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_NUMERO_ATENDIMENTO_DB.getTag());
        xml.escrever(numeroDB);
        xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_NUMERO_ATENDIMENTO_DB.getTag());
        xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_DATA_HORA_PEDIDO.getTag());
        xml.escrever(dataHora);
        xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_DATA_HORA_PEDIDO.getTag());
        // The procedure list stays open across the loop, so an empty exam list still yields an
        // empty ListaProcedimentoMPP element.
        xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_LISTA_PROCEDIMENTO_MPP.getTag());
        
        // Each exam writes its code, sequence and status in that fixed order inside its own
        // ct_ProcedimentoMPP_v2 element.
        for (ExameEnviaAmostra exame : exames) {
            xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_CT_PROCEDIMENTO_MPP_V2.getTag());
            xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_CODIGO_EXAME_DB.getTag());
            xml.escrever(exame.getCodigoExameDB());
            xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_CODIGO_EXAME_DB.getTag());
            xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_SEQUENCIA_EXAME_DB.getTag());
            xml.escrever(exame.getSequenciaExameDB());
            xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_SEQUENCIA_EXAME_DB.getTag());
            xml.abrir(DBCamposEnviaAmostraProcedimentos.TAG_STATUS.getTag());
            xml.escrever(exame.getStatus());
            xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_STATUS.getTag());
            xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_CT_PROCEDIMENTO_MPP_V2.getTag());
        }
        xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_LISTA_PROCEDIMENTO_MPP.getTag());
        xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_AMOSTRAS.getTag());
        xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_REQUEST.getTag());
        xml.fechar(DBCamposEnviaAmostraProcedimentos.TAG_ENVIA_AMOSTRAS_PROCEDIMENTOS_PENDENTES.getTag());
        // Closing Body and Envelope must follow the last fechar, mirroring comecoArquivoSQL, or
        // the returned text would not be a complete envelope.
        fecharArquivoSQL(xml);
        return xml.getXML();
    }
    private static void fecharArquivoSQL(EscreverXmlDB xml) {
        xml.escrever("</soapenv:Body>");
        xml.escrever("</soapenv:Envelope>");            
    }
    private static void comecoArquivoSQL(EscreverXmlDB xml) {
        xml.escrever("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:diag=\"http://diagnosticosdobrasil.com.br\">");
        xml.escrever("<soapenv:Header/>");
        xml.escrever("<soapenv:Body>");
    }

}
