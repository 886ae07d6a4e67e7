/*
 * Connects the Unimed Baixa Mogiana integration to the generic operator framework. An instance
 * holds its XML configuration and convênio code, and configurar edits that configuration in a
 * dialog. The static insereIntegracaoOperadora builds an XML log from name/value pairs and saves
 * it, with the request, patient, exam, material, layout and methodology codes, through
 * UnimedBaixaMogianaDao on the caller's Statement.
 */
package evtevex.integracaooperadoras.sistemas.unimed.baixamogiana;

import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.baixamogiana.model.UnimedBaixaMogianaDao;
import evtevex.integracaooperadoras.sistemas.unimed.baixamogiana.model.UnimedBaixaMogianaVO;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Implementação da integração com a operadora Unimed Baixa Mogiana
 */
public class IntegracaoOperadoraBaixaMogiana extends AbstractIntegracaoOperadora {
     
	private static final String HINT_EXECUTANDO = "ENVIANDO RESULTADOS AO WEBSERVICE DA OPERADORA BAIXA MOGIANA";
	private String xmlConfiguracao;
	
	public IntegracaoOperadoraBaixaMogiana(String xmlConfiguracao, int codigoConvenio){
		this.xmlConfiguracao = xmlConfiguracao;
		// codigoConvenio is inherited from AbstractIntegracaoOperadora.
		this.codigoConvenio = codigoConvenio;
	}
	  
    @Override 
    public String configurar(Window parent, String xmlConfig){
    	// The edited XML is returned only when getOK reports confirmation; otherwise the xmlConfig
    	// passed in comes back unchanged, so cancelling keeps the previous configuration.
    	ConfiguradorIntegracaoOperadoraBaixaMogiana configuradorIntegracaoOperadoraBaixaMogiana = ConfiguradorIntegracaoOperadoraBaixaMogiana.novaInstancia(parent);
		configuradorIntegracaoOperadoraBaixaMogiana.setXML(xmlConfig);
		configuradorIntegracaoOperadoraBaixaMogiana.setVisible(true);
		if (configuradorIntegracaoOperadoraBaixaMogiana.getOK()){
			return configuradorIntegracaoOperadoraBaixaMogiana.getXML();
		}
		else{
			return xmlConfig;
		}
    };

	@Override
	public DadosErrosIntegracaoOperadora integrarOperadora() {		 
		return null;
	}

	public static void insereIntegracaoOperadora(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, Statement st, String filial, String convenio, String codigoRequsicao, String codigoPaciente, String codigoExame, String codigoMaterial, String codigoLayout, String codigoMetodologia, String... comando) throws IntegracaoOperadoraException {
		// Rejects convênios not set up for operator integration before any XML or database work.
		if(!getConvenioUtilizaIntegracaoOperadora(st, filial, convenio)){
			throw new IntegracaoOperadoraException(null, "Convenio não está cadastrado", "IntegracaoOperadoraBaixaMogiana", null);
		}
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir("integracaooperadora");
		xml.escrever("nomeintegracaooperadora", protocolo.getDescricao());
		// comando holds alternating tag names and values, so status, 1, obs, x writes two
		// elements; an odd length makes comando[i+1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < comando.length; i+=2) {
			xml.escrever(comando[i], comando[i+1]);
		}
		try {
			xml.fechar("integracaooperadora");
		} catch (XMLStringBuilderException e1) {
			throw new IntegracaoOperadoraException(null, "Não foi possível criar o XML de log de integração com operadora de saúde.\n"+e1.getMessage(), "IntegracaoOperadoraBaixaMogiana", null);
		}
		
		UnimedBaixaMogianaDao dao = new UnimedBaixaMogianaDao();
		UnimedBaixaMogianaVO unimed = new UnimedBaixaMogianaVO();
		// Null codes are stored as empty strings.
		unimed.setCodigoFilial(filial != null ? filial : ""); 
		unimed.setCodigoRequisicao(codigoRequsicao != null ? codigoRequsicao : "");
		unimed.setCodigoPaciente(codigoPaciente != null ? codigoPaciente : ""); 
		unimed.setCodigoExame(codigoExame != null ? codigoExame : "");
		unimed.setCodigoMaterial(codigoMaterial != null ? codigoMaterial : ""); 
		unimed.setCodigoConvenio(convenio != null ? convenio : ""); 
		unimed.setXml(xml.getXML());
		unimed.setCodigoLayout(codigoLayout != null ? codigoLayout: "");
		unimed.setCodigoMetodologia(codigoMetodologia != null ? codigoMetodologia : "");
		
		try {
			// If the situation lookup throws SQLException, the trace is printed and the record is
			// still saved with whatever operation type the VO already held.
			unimed.setTipoOperacao(dao.validaExameSituacao(unimed));
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try{
			// Any failure while saving is rethrown as IntegracaoOperadoraException carrying only
			// the original message.
			dao.gravarExportaIntegracao(unimed, st);
		}catch (Exception e) {
			throw new IntegracaoOperadoraException(null, e.getMessage(), "IntegracaoOperadoraBaixaMogiana", null);
		}
	}

	 
}
