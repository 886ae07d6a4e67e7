/*
 * Connects the Unimed Guaxupé operator to the generic operator-integration framework.
 * integrarOperadora sends results through UnimedGuaxupeService using the configuration XML and
 * codigoConvenio given to the constructor, and turns each log entry not marked "E" into an error
 * in erros. configurar runs ConfiguradorIntegracaoOperadoraGuaxupe and passes accepted XML through
 * the service's token query. The static insereIntegracaoOperadora builds an XML record from
 * name/value pairs and hands it, with the request identifiers, to the service for insertion
 * through the caller's Statement.
 */
package evtevex.integracaooperadoras.sistemas.unimed.guaxupe;

import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.guaxupe.model.UnimedGuaxupeService;
import evtevex.integracaooperadoras.sistemas.unimed.guaxupe.model.UnimedGuaxupeVO;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.net.UnknownHostException;
import java.sql.Statement;
import java.util.List;

import javax.swing.JOptionPane;

public class IntegracaoOperadoraGuaxupe extends AbstractIntegracaoOperadora{
  
  /**
   * Stored as given and passed to every enviarResultado call; configurar returns new XML but never
   * updates this field.
   */
  private String xmlConfiguracao = null;
   
  public IntegracaoOperadoraGuaxupe(String xmlConfiguracao, int codigoConvenio)
  {
    this.xmlConfiguracao = xmlConfiguracao;
    this.codigoConvenio = codigoConvenio;
  }

  @Override
  public DadosErrosIntegracaoOperadora integrarOperadora() {
	  
	  // erros is reused across runs, and its three lists are cleared so that each returned result
	  // holds only this run's errors.
	  if(erros == null)
		  erros = new DadosErrosIntegracaoOperadora();
	  else{
		  erros.errosEnvioResultado.clear();
		  erros.errosLogin.clear();
		  erros.errosProcesso.clear();
	  }
	  	
	  	Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);	  	
		List<LogIntegracaoOperadora> retorno = null;
	  	UnimedGuaxupeService service = new UnimedGuaxupeService();
		
		try {
			retorno = service.enviarResultado(String.valueOf(codigoConvenio),xmlConfiguracao);
			
		} catch (Exception e) {
			// Any failure of the send call is reported as a single generic envio error and returns
			// at once, without reading any logs.
			erros.errosEnvioResultado.add(new IntegracaoOperadoraException(new Exception("Não foi possível enviar o resultado."),
																		   "Não foi possível enviar o resultado.","ENVIO RESULTADO",null));
			return erros;
		}
		
		for (LogIntegracaoOperadora logIntegracaoOperadora : retorno) {
			// Each log whose situacao is not "E" becomes an envio error that carries the log, with
			// its retorno text as the message. Example: logs with situacoes E, X, E yield exactly
			// one error.
			if(!logIntegracaoOperadora.getSituacao().equals("E")) 
			  erros.errosEnvioResultado.add(new IntegracaoOperadoraException(new Exception(logIntegracaoOperadora.getRetorno()),
					  														 logIntegracaoOperadora.getRetorno(),"ENVIO RESULTADO",logIntegracaoOperadora));	  			
		}
		
		return erros;
	
  }
  
  /**
   * Chama configuração da integração com a operadora de saúde.
   */
  @Override
  public String configurar(Window parent, String xmlConfig){
	  	  
	  // Loads xmlConfig into a new dialog. On OK, the dialog's XML goes through consultarToken and
	  // that result is returned. If the query throws, a message is shown and the dialog's XML is
	  // returned as built, with its empty token. On cancel, the original xmlConfig is returned
	  // unchanged.
	  ConfiguradorIntegracaoOperadoraGuaxupe configuradorIntegracaoOperadoraPR = ConfiguradorIntegracaoOperadoraGuaxupe.novaInstancia(parent);
	  configuradorIntegracaoOperadoraPR.setXML(xmlConfig);
	  configuradorIntegracaoOperadoraPR.setVisible(true);
	  
	  if(configuradorIntegracaoOperadoraPR.getOK()){
		  String xml = configuradorIntegracaoOperadoraPR.getXML();
		  UnimedGuaxupeService service = new UnimedGuaxupeService();
		  try {
			xml = service.consultarToken(xml);
		} catch (UnknownHostException e1) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível consultar o token \nVerifique o endereço da operadora", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível consultar o token", e.getStackTrace());
		}
	
		  return xml;
	  }
	  else{
		  return xmlConfig;
	  }	  
  }
  
  /**
   * comando holds tag/value pairs at even and odd indexes, so ("a","1","b","2") writes tag a with
   * 1 and tag b with 2 after nomeintegracaooperadora. An odd count makes comando[i+1] throw, and
   * the outer catch turns that into IntegracaoOperadoraException like any other failure.
   */
  public static void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, 
		  										String filial, String convenio, String codigoRequsicao, 
		  										String codigoPaciente, String codigoExame, String codigoMaterial,
		  										String tipoOperacao, String... comando) throws IntegracaoOperadoraException{
	  try {
		  XMLStringBuilder xml = new XMLStringBuilder();
		  xml.abrir("integracaooperadora");
		  xml.escrever("nomeintegracaooperadora", protocolo.getDescricao());
		  
		  for (int i = 0; i < comando.length; i+=2)  
			  xml.escrever(comando[i], comando[i+1]);
		  	
		  try {
			xml.fechar("integracaooperadora");
		} catch (XMLStringBuilderException e1) {
			throw new IntegracaoOperadoraException(e1,"Não foi possível criar o XML do log de integração com operadora de saúde."
												  ,"EXPORTAÇÃO INTEGRACAO OPERADORA",null);
		}
		
		  UnimedGuaxupeService service = new UnimedGuaxupeService();
		  UnimedGuaxupeVO guaxupe = new UnimedGuaxupeVO();  
		  guaxupe.setCodigoFilial(filial);
		  guaxupe.setCodigoRequisicao(codigoRequsicao);
		  guaxupe.setCodigoPaciente(codigoPaciente);
		  guaxupe.setCodigoExame(codigoExame);
		  guaxupe.setCodigoMaterial(codigoMaterial);
		  guaxupe.setCodigoConvenio(convenio);
		  guaxupe.setXml(xml.getXML());
		  guaxupe.setTipoOperacao(tipoOperacao);
		  // The insert runs on the caller's Statement; this method neither commits nor closes it.
		  service.inserirExportaIntegracao(st, guaxupe);
		
	} catch (Exception e) {
				throw new IntegracaoOperadoraException(e,"Não foi possível inserir o log de integração com operadora de saúde."
													  ,"EXPORTAÇÃO INTEGRACAO OPERADORA",null);
	}
	  
  }
  
}
