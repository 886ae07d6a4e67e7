/*
 * Records WarelineBD exam exports as XML entries in the hospital integration table. Both
 * gerarLogExportacao methods load the agreement and check that the exam was requested through
 * TISS. They go on only when the agreement's integration list names WARELINEBD. They then read the
 * guide and item numbers, count hash rows as the sequence, and pass tag/value pairs to
 * insereIntegracaoHospital, which builds the XML and hands it to WarelineDao. The Web variant uses
 * the caller's statement and protocol; the other opens its own statement and takes the protocol
 * from the general parameters.
 */
package evtevex.integracaohospitais.sistemas.warelineBD;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.util.DBUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.Statement;

public class WarelineBDService {

	public static final String TIPO_OPERACAO_WARELINE_BD_EXAME = "E";

	public static final String TAG_EXPORTACAO_NUM_REQ_SERV = "numReqServ";
	public static final String TAG_EXPORTACAO_NUM_ITEM = "numItem";
	public static final String TAG_EXPORTACAO_NUM_SEQ = "numseq";
	
	private final WarelineDao dao = new WarelineDao();
	
	private WarelineBDService integracaoHospitalWareline;

	public void gerarLogExportacaoWarelineBDWeb(Statement st, String codFilial, 
			String codigoConvenio, String codRequisicao, String codExame, String codMaterial,
			ProtocoloIntegracaoHospital protocoloIntegracaoHospital)
			throws XMLStringBuilderException, Exception {

		// When no agreement row matches, the DAO still returns an unfilled ConvenioVO rather than
		// null.
		ConvenioVO convenioVO = dao.buscaConvenios(st, codFilial, codigoConvenio);
		boolean exameIntegrado = dao.exameIntegrado(st, codFilial, codigoConvenio, codRequisicao, codExame, codMaterial);
		
		if (exameIntegrado 
				&& convenioVO.getIntegracaoHospital() != null 
				&& convenioVO.getIntegracaoHospital().contains(ProtocoloIntegracaoHospital.WARELINEBD.getNome())) {
			
			// Both entries stay null when no examerequisicao row matches the exam and material.
			String[] retorno = dao.buscaNumWareline(st, codFilial, codRequisicao, codExame, codMaterial);
			String codReqServ = retorno[0];
			String codNumItem = retorno[1];
			String numSeq = String.valueOf(dao.validaNumSeq(st, codFilial, codRequisicao, codExame, codMaterial));
			// The DAO parses codReq, codExa and codMat back out of the XML to fill its key
			// columns, so these tag names must stay exactly as written.
			String[] comandos = new String[]{"filial", codFilial, "codReq", codRequisicao, 
					"codExa", codExame, "codMat", codMaterial, TAG_EXPORTACAO_NUM_REQ_SERV, 
					codReqServ, TAG_EXPORTACAO_NUM_ITEM, codNumItem, TAG_EXPORTACAO_NUM_SEQ, 
					numSeq};

			insereIntegracaoHospital(st, protocoloIntegracaoHospital, codFilial, TIPO_OPERACAO_WARELINE_BD_EXAME, comandos);

		}

	}

	public void gerarLogExportacaoWarelineBD(String codFilial, 
			String codigoConvenio, String codRequisicao, String codExame, String codMaterial)
			throws XMLStringBuilderException, Exception {
		
		// The statement is opened here and closed after the export step, whether or not an entry
		// was written.
		Statement st = Conexao.getStatement();
		ConvenioVO convenioVO = dao.buscaConvenios(st, codFilial, codigoConvenio);
		boolean exameIntegrado = dao.exameIntegrado(st, codFilial, codigoConvenio, codRequisicao, codExame, codMaterial);
		
		if (exameIntegrado 
				&& convenioVO.getIntegracaoHospital() != null 
				&& convenioVO.getIntegracaoHospital().contains(ProtocoloIntegracaoHospital.WARELINEBD.getNome())) {
			
			String[] retorno = dao.buscaNumWareline(st, codFilial, codRequisicao, codExame, codMaterial);
			String codReqServ = retorno[0];
			String codNumItem = retorno[1];
			String numSeq = String.valueOf(dao.validaNumSeq(st, codFilial, codRequisicao, codExame, codMaterial));
			String[] comandos = new String[]{"filial", codFilial, "codReq", codRequisicao, 
					"codExa", codExame, "codMat", codMaterial, TAG_EXPORTACAO_NUM_REQ_SERV, 
					codReqServ, TAG_EXPORTACAO_NUM_ITEM, codNumItem, TAG_EXPORTACAO_NUM_SEQ, 
					numSeq};

			// Unlike the Web variant, the protocol comes from ParametrosGerais instead of from the
			// caller.
			insereIntegracaoHospital(st, ParametrosGerais.getProtocoloIntegracaoHospital(), codFilial, TIPO_OPERACAO_WARELINE_BD_EXAME, comandos);

		} 
		DBUtil.fecharStatement(st);
	}

	public void insereIntegracaoHospital(Statement st, ProtocoloIntegracaoHospital protocolo, String codFilial,
			String tipoOperacao, String... comando) throws Exception {
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir("IntegracaoHospital");
		xml.escrever("NomeIntegracaoHospital", protocolo.getNome());
		// comando holds tag/value pairs
		for (int i = 0; i < comando.length; i += 2) {
			// comando must have an even length; with an odd count, comando[i + 1] runs past the
			// end of the array.
			xml.escrever(comando[i], comando[i + 1]);  
		}
		xml.fechar("IntegracaoHospital");
		// Newlines are removed so the XML can be embedded as one quoted literal in the insert
		// statement.
		String xmlOperacao = xml.getXML().replaceAll("\n", "");
		// The DAO commits the entry on success and rolls back on an SQL failure.
		dao.insereIntegracaoHospital(st, protocolo, codFilial, tipoOperacao, xmlOperacao);
	}
}
