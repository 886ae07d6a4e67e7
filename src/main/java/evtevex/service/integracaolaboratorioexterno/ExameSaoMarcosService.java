/*
 * Reads and writes São Marcos exam records through ExameSaoMarcosDao, checks requisitions and
 * connection tokens, and fetches and parses results from the São Marcos web service. The
 * DAO-backed methods each build a fresh DAO, store it in the shared field and delegate to it. For
 * results, getResultado builds a URL from the "enderecoWebService" value in the configuration and
 * fetches the XML through ConexaoSaoMarcos. extrairResultado then turns each result entry into an
 * ExameSaoMarcos. localizaExameRelacionado and localizaExame later match those objects to local
 * exam and material codes.
 */
package evtevex.service.integracaolaboratorioexterno;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.impressao.exame.externo.saoMarcos.ConexaoSaoMarcos;
import evtevex.laboratorio.util.parsers.saomarcos.ExameSaoMarcos;
import evtevex.laboratorio.util.parsers.saomarcos.SaoMarcosException;
import evtevex.model.dao.integracaolaboratorioexterno.ExameSaoMarcosDao;
import evtevex.model.vo.cadastro.exame.ExameSaoMarcosVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExameSaoMarcosService {

	/**
	 * Replaced by a new DAO at the start of every DAO-backed method, so it only ever holds the
	 * instance from the latest call.
	 */
	private ExameSaoMarcosDao exameSaoMarcosDAO;
	
	public Map<String, ExameSaoMarcosVO> loadExamesSaoMarcos(int codigoLabExterno, String codigoFilial) throws SQLException {
		exameSaoMarcosDAO = new ExameSaoMarcosDao();
		return exameSaoMarcosDAO.loadExamesSaoMarcos(codigoLabExterno, codigoFilial);
	}
	
	public Map<String, ExameSaoMarcosVO> loadExamesSaoMarcos(int codigoLabExterno, String codigoExame, String codigoFilial) throws SQLException {
		exameSaoMarcosDAO = new ExameSaoMarcosDao();
		return exameSaoMarcosDAO.loadExamesSaoMarcos(codigoLabExterno, codigoExame, codigoFilial);
	}
	
	public void atualizarXml(String codigoFilial, int codigoLabExterno, String codigoExame, String xml) throws SQLException {
		exameSaoMarcosDAO = new ExameSaoMarcosDao();
		exameSaoMarcosDAO.atualizarXml(codigoFilial, codigoLabExterno, codigoExame, xml);
	}
	
	public String getXml(String codigoLabExterno, String codigoExameLabApoio, String codigoFilial) throws SQLException {
		exameSaoMarcosDAO = new ExameSaoMarcosDao();
		return exameSaoMarcosDAO.getXml(codigoLabExterno, codigoExameLabApoio, codigoFilial);
	}
	
	/**
	 * Returns true or throws; it never returns false, so callers can rely on the exception alone.
	 */
	public boolean buscaRequisicao(String filial, String requisicao) throws SQLException, SaoMarcosException {
		exameSaoMarcosDAO = new ExameSaoMarcosDao();
		if(!exameSaoMarcosDAO.buscaRequisicao(filial, requisicao)) {
			throw new SaoMarcosException("C\u00f3digo da requisi\u00e7\u00e3o n\u00e3o encontrado no sistema");
		}
		return true;
	}
	
	/**
	 * Same contract as buscaRequisicao: a failed token check raises a SaoMarcosException built
	 * without a message.
	 */
	public boolean validarConexao(String filial, LaboratorioExterno labExterno, Statement st, boolean isColetaWeb) throws SaoMarcosException {
		ConexaoSaoMarcos conexao = new ConexaoSaoMarcos();
		if(!conexao.validaToken(filial, labExterno, st, isColetaWeb)) {
			throw new SaoMarcosException();
		}
		return true;
	}
	
	/**
	 * Both dates are reformatted to yyyy.MM.dd with the same fixed suffix to form the listing
	 * path, and the raw response text is returned without parsing.
	 */
	public String getRequisicaoResultado(String config, String dataInicial, String dataFinal) throws IOException {
		ConexaoSaoMarcos conexao = new ConexaoSaoMarcos();
		String retorno = "";
		
		String dataInicio = Funcoes.formataData("yyyy.MM.dd", dataInicial) + "T00P00";
		String dataFim = Funcoes.formataData("yyyy.MM.dd", dataFinal) + "T00P00";
		
		String endWS = StringUtil.getValor(config, "enderecoWebService");
		String url = endWS + "/amostra/lista/" + dataInicio + "/" + dataFim + "/LSMH";
		retorno = conexao.getRequisicaoResultado(config, url);
		
		return retorno;
	}
	
	/**
	 * Fetches one requisition's sample document and parses it; the result is null when the
	 * response carries no codigo_lis.
	 */
	public List<ExameSaoMarcos> getResultado(String configuracaoOriginal, String requisicao) throws IOException {
		ConexaoSaoMarcos conexao = new ConexaoSaoMarcos();
		String retorno = "";
		
		String endWS = StringUtil.getValor(configuracaoOriginal, "enderecoWebService");
		String url = endWS + "/amostra/" + requisicao +"/LSMH";
		retorno = conexao.getRequisicaoResultado(configuracaoOriginal, url);
		
		return extrairResultado(retorno);
	}
	
	/**
	 * Splits the XML into one ExameSaoMarcos per result entry that has an atributo, across all
	 * exame blocks, all sharing the document's codigo_lis.
	 */
	private List<ExameSaoMarcos> extrairResultado(String xml) {
		String codigoLis = StringUtil.getValor(xml, "codigo_lis");
		if (!Funcoes.textoVazio(codigoLis)) {
			String[] amostras = StringUtil.getValores(xml, "amostras");
			List<ExameSaoMarcos> exames = new ArrayList<>();
			String[] listaExames = StringUtil.getValores(xml, "exame");
			for (String exame : listaExames) {
				String exameEvtevex = StringUtil.getValor(exame, "codigo");
				String dataResultado = StringUtil.getValor(exame, "dataresultado");
				String observacao = StringUtil.getValor(exame, "observacao");
				// The exam's own codigo, dataresultado and observacao come from the whole block.
				// Result fields are read only from the first <observacao> onward, and splitting on
				// <amostra> yields one chunk per result plus a leading chunk.
				String resultados = exame.substring(exame.indexOf("<observacao>"), exame.length());
				String[] listaResultados = resultados.split("<amostra>");
				for (String res : listaResultados) {
					String atributo = StringUtil.getValor(res, "atributo");
					// Chunks without an atributo, such as the leading one, produce no entry.
					if (!Funcoes.textoVazio(atributo)) {
						String linhaResultado = StringUtil.getValor(res, "linharesultado");
						String metodo = StringUtil.getValor(res, "metodo");
						String resultado = StringUtil.getValor(res, "resultado");
						String conclusao = StringUtil.getValor(res, "conclusao");
						String observacaoExame = StringUtil.getValor(res, "observacao");
						String valorReferencia = tratarValorReferencia(StringUtil.getValor(res, "vlr_referencia"));
						String tubo = StringUtil.getValor(exame, "codigo");
						// codigo_lis starts with the filial digits followed by the requisition
						// digits; with 2 and 6 digits configured, "01123456" gives filial "01" and
						// requisition "123456".
						String codigoFilial = codigoLis.substring(0, ParametrosGerais.getDigitosTuboFilial());
						String codigoRequisicao = codigoLis.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
						
						ExameSaoMarcos exameSaoMarcos = new ExameSaoMarcos();
						
						// Attaches the first amostras block whose codigo equals codigo_lis; if
						// none matches, the amostra stays unset.
						for( String amostra : amostras ) {
							if( codigoLis.equals( StringUtil.getValor(amostra, "codigo") ) ) {
								exameSaoMarcos.setAmostra(amostra);
								break;
							}
						}
						exameSaoMarcos.setCodigoLis(codigoLis);
						exameSaoMarcos.setCodigoRequisicao(codigoRequisicao);
						exameSaoMarcos.setCodigoFilial(codigoFilial);
						exameSaoMarcos.setTuboId(tubo);
						exameSaoMarcos.setCodigoExame(exameEvtevex);
						exameSaoMarcos.setDataResultado(dataResultado);
						exameSaoMarcos.setLinhaResultado(linhaResultado);
						exameSaoMarcos.setResultado(resultado);
						exameSaoMarcos.setValorReferencia(valorReferencia);
						exameSaoMarcos.setAtributo(atributo);
						exameSaoMarcos.setConclusao(conclusao);
						exameSaoMarcos.setObservacao(observacao);
						exameSaoMarcos.setObservacaoResultado(observacaoExame);
						exameSaoMarcos.setMetodo(metodo);
						
						exames.add(exameSaoMarcos);
					}
				}
			}
			return exames;
		}
		// Null, not an empty list, marks a response without codigo_lis; an empty list means
		// codigo_lis was present but no result entry qualified.
		return null;
	}
	
	/**
	 * Keeps only the text between the first "\pard" control word and "\par}}" in rich-text markup.
	 * For "x\pard 1-5\par}}", indexOf is 1 and +6 lands at 7, skipping the word and its space,
	 * which leaves "1-5". Empty input returns "".
	 */
	private String tratarValorReferencia(String valor) {
		String valorReferencia = "";
		if (!Funcoes.textoVazio(valor)) {
			valorReferencia = valor.substring(valor.indexOf("\\pard")+6);
			valorReferencia = valorReferencia.substring(0, valorReferencia.indexOf("\\par}}"));
			// The regex matches a literal "\line", and the escaped replacement inserts a plain
			// newline.
			valorReferencia = valorReferencia.replaceAll("\\\\line", "\\\n");	
		}
		return valorReferencia;
	}

	
	/**
	 * Mutates and returns the same object; each row overwrites the exam and material codes, so the
	 * last row wins and no rows leaves them unchanged.
	 */
	public ExameSaoMarcos localizaExameRelacionado(ExameSaoMarcos exameSaoMarcos) throws SQLException {
		exameSaoMarcosDAO = new ExameSaoMarcosDao();
		List<Registro> listaRegistro = exameSaoMarcosDAO.consultaRelacionamentoMatColeta(exameSaoMarcos);
		Registro registroSelecionado = null;
		
		for (Registro registro : listaRegistro) {
			exameSaoMarcos.setCodigoExameEvtevex(registro.getString("exa_codigo"));
			exameSaoMarcos.setCodigoMaterialEvtevex(registro.getString("mco_codigo"));
		}
		
		return exameSaoMarcos;
	}
	
	public Registro localizaExame(ExameSaoMarcos exameSaoMarcos, String codigoExame, String codigoMaterial) throws SQLException {
		exameSaoMarcosDAO = new ExameSaoMarcosDao();
		return exameSaoMarcosDAO.localizaExame(exameSaoMarcos, codigoExame, codigoMaterial);
	}
	
}
