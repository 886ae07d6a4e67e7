/*
 * Fetches exam results from an external lab's SOAP service through XMLServerSoapProxy and stores
 * them through the DAO. For a single exam, importarResultadoPDFWebServiceEmBase64 reads the
 * credentials from the lab configuration XML and builds the exam key with
 * convertConfigDeParaToCodExmApoio. It returns either the content of the PDF element or the raw
 * response or error text, which salvarResultadoPDF then persists when it is non-empty. For a date
 * window, getResultadosWebServicePardini sends a Consulta document built by gerarXML.
 * salvarArquivoImportadoNoDiretorioDoUsuario writes a returned document to a timestamped file
 * under the user's home directory.
 */
package evtevex.service.util.parsers.pardini;

import br.com.hermespardini.b2b.apoio.schemas.XMLServerSoapProxy;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.pardini.FiltroDataPardini;
import evtevex.model.dao.util.parsers.pardini.ImportacaoResultadoHPardiniDao;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.consultas.ConfiguracaoExameHPardiniVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;

import org.apache.axis.AxisFault;
import org.w3c.dom.Element;

public class ImportacaoResultadoHPardiniService {
	private ImportacaoResultadoHPardiniDao dao = new ImportacaoResultadoHPardiniDao();
	
	private boolean conferirAutomatico;
	private String codigoUsuarioConferenciaAutomatica;
	
	public String importarResultadoPDFWebServiceEmBase64( String xmlConfigLabExterno, String dataEmissaoLotePardini, ConfiguracaoExameHPardiniVO exame) {
		// Both credentials are read from the lab configuration XML by tag name with
		// StringUtil.getValor.
		String codigoWebservice = StringUtil.getValor(xmlConfigLabExterno, "codigoProtocolo");
		String senhaWebservice  = StringUtil.getValor(xmlConfigLabExterno, "senhaWeb");
		
		// The year is the first four characters of the lot date, so the value must start with a
		// four-digit year. A shorter string throws StringIndexOutOfBoundsException, and non-digits
		// throw NumberFormatException.
		String ano = dataEmissaoLotePardini.substring(0, 4);
		long anoCodPedApoio = Long.valueOf(ano); 
		
		String codPedApoio = exame.getCodPedApoio();
		String codExmApoio = this.convertConfigDeParaToCodExmApoio(exame.getConfigExameHPardini());
		
		String retornoHPardiniPDF = "";
		
		XMLServerSoapProxy proxy = new XMLServerSoapProxy();
		
		// The service is called only when both the request code and the exam key are non-empty.
		// Otherwise the method returns the empty string.
		if (! (Funcoes.textoVazio(codPedApoio) || Funcoes.textoVazio(codExmApoio))  ){
			try{
				retornoHPardiniPDF = proxy.getResultadoPedido(codigoWebservice, senhaWebservice, anoCodPedApoio, codPedApoio, codExmApoio, 2L);
			}catch(AxisFault e){
				String mensagem = "";

				if( null != e.getFaultDetails() ) {
	                Element[] elements = e.getFaultDetails();
	                for( Element el : elements ){
		                if( !(  null == ( el.getFirstChild() )  ) ){
		                	if( el.getFirstChild().toString().length() > 0 )
		                		retornoHPardiniPDF = el.getFirstChild().toString();
		                }
	                }
	            }
			}catch(RemoteException e){
				// The text of the remote exception's cause becomes the return value.
				retornoHPardiniPDF = e.getCause().toString();
			}
		}
		
		// When the response contains a PDF tag, only that element's content is returned. Any other
		// text, including fault text or "", passes through unchanged.
		return (retornoHPardiniPDF.contains("<PDF>"))
			? StringUtil.getValor(retornoHPardiniPDF, "PDF") 
			: retornoHPardiniPDF;
	}
	
	/*
	 * Responsável pelo de-para entre a configuração do recibo e o resultado importado, para conseguir identificar o exame
	 * pertencente aquele resultado importado.
	 * */
	private String convertConfigDeParaToCodExmApoio(String configExameDeParaHPardini){
		// The key has the form "material|exam|sample". For example, codigo-material " SG " and
		// codigo-exame "GLI" with no numero-amostra give "SG|GLI|1".
		String codExameHPardini 	= StringUtil.getValor(configExameDeParaHPardini, "codigo-exame");
		String codMaterialHPardini 	= StringUtil.getValor(configExameDeParaHPardini, "codigo-material");
		String numAmostraHPardini 	= StringUtil.getValor(configExameDeParaHPardini, "numero-amostra");
		// A missing sample number defaults to "1". Only the material and exam codes are trimmed.
		numAmostraHPardini = ( Funcoes.textoVazio(numAmostraHPardini) ? "1" : numAmostraHPardini );
		return codMaterialHPardini.trim().concat("|").concat(codExameHPardini.trim()).concat("|").concat(numAmostraHPardini);
	}
		
	
	/**
	 * Empty content writes nothing. The PDF is saved before the requisition exam is updated, so an
	 * SQLException in the first call skips the update.
	 */
	public void salvarResultadoPDF(ConfiguracaoExameHPardiniVO configExameHPardini,String resultadoPDFEmBase64, boolean conferirAutomatico, String codigoUsuarioConferenciaAutomatica) throws SQLException {
		if ( ! Funcoes.textoVazio(resultadoPDFEmBase64) ){
			dao.salvarResultadoPDF(configExameHPardini,resultadoPDFEmBase64);
			dao.atualizarExameRequisicao(configExameHPardini,conferirAutomatico,codigoUsuarioConferenciaAutomatica);
		}
	}
	
	public LabExternoVO pesquisarPorCodLabExterno(int codigoLabExterno) throws Exception {
		return dao.pesquisarPorCodLabExterno(codigoLabExterno);
	}
	
	public List<ConfiguracaoExameHPardiniVO> getExamesDesmembradosPDF(Registro reg) throws SQLException {
		return dao.pesquisarExamesDesmembradosNoLote( reg);
	}
	
	public String getResultadosWebServicePardini(LaboratorioExterno labExterno, FiltroDataPardini filtroDataPardini) throws Exception {
		// A tag is read only when its name appears after index 0 of the configuration text.
		// Otherwise null is passed as that credential.
		String codigoWebservice = ( ( labExterno.configuracao.indexOf("codigoProtocolo") > 0 ) ? StringUtil.getValor( labExterno.configuracao, "codigoProtocolo" ) : null );
		String senhaWebservice  = ( ( labExterno.configuracao.indexOf("senhaWeb") > 0 ) ? StringUtil.getValor( labExterno.configuracao, "senhaWeb" ) : null );
																																																				 
		String descricaoLabExterno = StringUtil.removerAcentos( labExterno.descricao );
		descricaoLabExterno = descricaoLabExterno.replaceAll(" ", "");
		
		XMLServerSoapProxy proxy = new XMLServerSoapProxy();
		// The request ID is fixed at "1", and the protocol code also fills CodLab in the request.
		XMLStringBuilder xml = gerarXML("1", codigoWebservice, filtroDataPardini);
		
		// The raw XML response is returned unparsed, and service exceptions propagate to the
		// caller.
		return proxy.getResultado( codigoWebservice, senhaWebservice, xml.toString() );
	}
	
	public void salvarArquivoImportadoNoDiretorioDoUsuario( String descricaoLabExterno, String retornoHPardini ) throws Exception {
		JFileChooser chooser = ComponenteFactory.novoJFileChooser("Salvar");
		chooser.setApproveButtonText("Salvar");
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(ComponenteFactory.novoFileFilter("XML (*.xml)", "xml"));
		
		// The time part uses hyphens instead of colons, which keeps the timestamp usable as a file
		// name.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd HH-mm-ss");
		String nomeArquivo = sf.format(new Date());
		
		// The directory name is "resultados" joined to the description with no separator. For
		// example, a description "LabX" gives "<home>/resultadosLabX". mkdirs also creates any
		// missing parents.
		if (!Funcoes.diretorioExiste(System.getProperty("user.home") + "/resultados" + descricaoLabExterno ) ){
			new File(System.getProperty("user.home") + "/resultados" + descricaoLabExterno ).mkdirs();
		}
		
		File arquivo = new File( System.getProperty("user.home").toString() + "/resultados" + descricaoLabExterno + "/" + nomeArquivo + ".xml" );
		chooser.setSelectedFile(arquivo);
		
		// The text is written to the path preselected in the chooser.
		StringUtil.escreverArquivoTexto(chooser.getSelectedFile().getPath(), retornoHPardini);
		
	}
	
	/**
	 * Dates are formatted as yyyy-MM-dd, and each hour gets ":00" appended, so "08:30" becomes
	 * "08:30:00". The hours must therefore arrive as HH:mm.
	 */
	private XMLStringBuilder gerarXML(String codigoID, String codigoConvenio, FiltroDataPardini filtroDataPardini) throws XMLStringBuilderException, ParseException{
		XMLStringBuilder xml = new XMLStringBuilder(true);
		xml.escreveHeader("1.0", "ISO-8859-1");
		xml.abrir("Consulta");
		xml.escrever("ID", codigoID);
		xml.escrever("Protocolo", "1");	
		xml.abrir("SolicitaResultado");
		xml.escrever("CodLab", codigoConvenio);
		xml.escrever("Operacao", "Resultados");
		xml.escrever("Acao", "Mostra");
		xml.escrever("DataInicial", Funcoes.formataData("yyyy-MM-dd", filtroDataPardini.getDataInicial() ));
		xml.escrever("HoraInicial", filtroDataPardini.getHoraInicial()+":00" );
		xml.escrever("DataFinal", Funcoes.formataData( "yyyy-MM-dd",filtroDataPardini.getDataFinal() ));
		xml.escrever("HoraFinal", filtroDataPardini.getHoraFinal()+":00" );
		xml.escrever("Grafico", filtroDataPardini.getGrafico() );
		xml.escrever("UnidadeNoValor", filtroDataPardini.getUnidadeValor());
		xml.escrever("DadosConstantes", filtroDataPardini.getDadosConstante());
		xml.escrever("examesNaoEstruturadosLiberados", "1");
		xml.fechar("SolicitaResultado");
		xml.fechar("Consulta");
		
		return xml;
	}
	
	
	public void setConferirAutomatico(boolean conferirAutomatico) {
		this.conferirAutomatico = conferirAutomatico;
	}
	
	public void setCodigoUsuarioConferenciaAutomatica(
			String codigoUsuarioConferenciaAutomatica) {
		this.codigoUsuarioConferenciaAutomatica = codigoUsuarioConferenciaAutomatica;
	}
	
	/**
	 * On any DAO exception this reports the error through ErrorLogger against the main window and
	 * returns null.
	 */
	public ExameDesmembrado getExameDesmembrado(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) {
		ExameDesmembrado exmDesm = null;
		try {
			exmDesm = dao.pesquisarExameDesmembradoNoLote( filial, reqCodigo, laeCodigo, exaFilho, mcoFilho);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem( Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 261");
		}
		return exmDesm;
	}
	

}
