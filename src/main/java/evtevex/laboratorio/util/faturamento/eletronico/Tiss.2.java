package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.laboratorio.util.faturamento.eletronico.tiss.Conselho;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.DadosTiss;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ValidaDoc;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.util.Date;

public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {
	
	private String FORMATO_HORA = "HH:mm:ss.S";

	//Parametros para montar o Arquivo
	Registro config = null;
	//Identificacao do Destino
	private void escreveDestino(String tagANS, XMLStringBuilder xmlPrincipal) throws XMLStringBuilderException{
		xmlPrincipal.abrir(tagANS+":destino");
		xmlPrincipal.escrever(tagANS+":registroANS",  DadosTiss.addHashPrincipal( config.getValor("convenioRegistroANS").toString() ) );
		xmlPrincipal.fechar(tagANS+":destino");
    }

    private void escreveOrigem(String tagANS, XMLStringBuilder xmlPrincipal, boolean isVersaoAcima30001) throws XMLStringBuilderException{
        xmlPrincipal.abrir(tagANS+":origem");
        // The element name chosen here must match the one closed below, so both use the same
        // version test.
        xmlPrincipal.abrir(tagANS + (isVersaoAcima30001 ? ":identificacaoPrestador" : ":codigoPrestadorNaOperadora") );
        // The CNPJ field is used only when the version flag is set, the configured CNPJ passes
        // checkDoc and the naoUtilizarCNPJPrestador flag is off. Otherwise a valid CNPJ typed into
        // codigoPrestadorNaOperadora is still sent as CNPJ.
        if(isVersaoAcima30001 && ValidaDoc.checkDoc(limpaCNPJ(config.getValor("cnpjPrestadorNaOperadora").toString()), 7) && !config.getBoolean("naoUtilizarCNPJPrestador") ){
            xmlPrincipal.escrever(tagANS+":CNPJ",  DadosTiss.addHashPrincipal( StringUtil.limpaString( config.getValor("cnpjPrestadorNaOperadora").toString() ,new String[]{",",".","/","-"}) ) );
        } else if (ValidaDoc.checkDoc( limpaCNPJ( config.getValor("codigoPrestadorNaOperadora").toString() ), 7) ){
            xmlPrincipal.escrever(tagANS+":CNPJ",  DadosTiss.addHashPrincipal( StringUtil.limpaString( config.getValor("codigoPrestadorNaOperadora").toString() ,new String[]{",",".","/","-"}) ) );
        }else{
            xmlPrincipal.escrever(tagANS+":codigoPrestadorNaOperadora",  DadosTiss.addHashPrincipal( StringUtil.limpaString( config.getValor("codigoPrestadorNaOperadora").toString() ,new String[]{",",".","/","-"} ) ) );
        }	
        xmlPrincipal.fechar(tagANS+ (isVersaoAcima30001 ? ":identificacaoPrestador" : ":codigoPrestadorNaOperadora") );
		xmlPrincipal.fechar(tagANS+":origem");
    }

    private void escreveIdentificacao(String tagANS, XMLStringBuilder xmlPrincipal) throws XMLStringBuilderException{
    	xmlPrincipal.abrir(tagANS+":identificacaoTransacao");
		xmlPrincipal.escrever(tagANS+":tipoTransacao",  DadosTiss.addHashPrincipal( "ENVIO_LOTE_GUIAS" ) );
		xmlPrincipal.escrever(tagANS+":sequencialTransacao",  DadosTiss.addHashPrincipal( config.getValor("sequencialLote").toString() ) );
		xmlPrincipal.escrever(tagANS+":dataRegistroTransacao",  DadosTiss.addHashPrincipal( Funcoes.formataData("yyyy-MM-dd", new Date()) ) );
		xmlPrincipal.escrever(tagANS+":horaRegistroTransacao",  DadosTiss.addHashPrincipal( Funcoes.formataData(FORMATO_HORA, new Date()) ) );
		xmlPrincipal.fechar(tagANS+":identificacaoTransacao");
    }

    public static boolean verificaVersaoTiss3(String versaoTiss) {
        return versaoTiss.equals(VersaoTiss.V_3_01_00.getDescricao()) ||
                versaoTiss.equals(VersaoTiss.V_3_02_00.getDescricao()) ||
                versaoTiss.equals(VersaoTiss.V_3_02_01.getDescricao()) ||
                versaoTiss.equalsIgnoreCase(VersaoTiss.V_3_02_02.getDescricao());
    }

    public boolean verificaVersaoTiss(String versao) {
        return config.getValor("versaoArquivo").toString().equals(versao);
    }

    private boolean isVersaoAcima(VersaoTiss versaoTiss) {
        // Dots are stripped so the version text becomes a plain number, e.g. "3.02.00" becomes
        // 30200 before comparing with getNumero(). Text with anything other than digits and dots
        // makes Integer.valueOf throw NumberFormatException.
        String versao = config.getValor("versaoArquivo").toString().replace(".", "");
        return Integer.valueOf(versao) >= versaoTiss.getNumero();
    }

    private boolean isVersaoAcima(VersaoTiss versaoTiss, Registro registro) {
        String versao = registro.getValor("versaoArquivo").toString().replace(".", "");
        return Integer.valueOf(versao) >= versaoTiss.getNumero();
    }

    public static String pegaCodigoCBOTiss(String cbosPadraoConvenio, String cbosMedico, VersaoTiss versaoTiss) {
        String cbo = "";
        // When this rule holds, the doctor's CBO is ignored and only the convention default is
        // passed on.
        if(validaCboValidoVersao3000(cbosPadraoConvenio, cbosMedico)) {
          cbo = getCodigoCBO("", cbosPadraoConvenio, versaoTiss);
        } else {
           cbo = getCodigoCBO(cbosMedico, cbosPadraoConvenio, versaoTiss); 
        }
        return cbo;
    }
    
    // CBO do medico sem ponto (apos o inicio) e CBO padrao do convenio com ponto
    public static boolean validaCboValidoVersao3000(String cbosPadraoConvenio, String cbosMedico) {
        return cbosMedico.indexOf('.') <= 0 && cbosPadraoConvenio.indexOf('.') > 0;
    }
    
    public boolean verificaConselhoPermitido(VersaoTiss versaoTiss, String conselho) {
        // A null version or an empty council always gives false.
        if (versaoTiss != null && !Funcoes.textoVazio(conselho)) {
            if (versaoTiss.isVersaoMaior(VersaoTiss.V_4_00_00)) {
                if (!Funcoes.textoVazio(conselho)) {
                    for (Conselho c : Conselho.values()) {
                        if (conselho.equals(c.getSigla())) {
                            return true;
                        }
                    }
                }
            }
            // This loop runs for every version, so councils not marked isAPartirDaVersao4 are
            // accepted everywhere. Newer councils are accepted only through the check above, when
            // the version is greater than 4.00.00.
            if (!Funcoes.textoVazio(conselho)) {
                for (Conselho c : Conselho.values()) {
                    if (!c.isAPartirDaVersao4()) {
                        if (conselho.equals(c.getSigla())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


}
