/*
 * Service layer over ImportacaoResultadoDBDao for importing results of split ("desmembrado")
 * exams. Most methods pass their arguments straight to the DAO. carregarDesmembradosPorLabExterno
 * runs one DAO lookup per split exam and keeps only those that have children.
 * removerResultadoParcial turns a result row into an ExameRequisicaoVO so the DAO can clear the
 * partial result inside the caller's Statement.
 */
package evtevex.service.util.parsers.db2;

import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.model.dao.util.parsers.db2.ImportacaoResultadoDBDao;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ImportacaoResultadoDBService {

	private final ImportacaoResultadoDBDao dao = new ImportacaoResultadoDBDao();
	
	public List<ExameDesmembrado> getExamesDesmembradosDB(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) {
		return dao.pesquisarExamesDesmembradosDB(filial, reqCodigo, laeCodigo, exaFilho, mcoFilho);
	}
	
	public List<ExameDesmembrado> getExamesDesmembradosDBWS(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) {
		return dao.pesquisarExamesDesmembradosDBWS(filial, reqCodigo, laeCodigo, exaFilho, mcoFilho);
	}

	/**
	 * Issues one query per input item. Output keeps input order, and an empty input returns an
	 * empty list. Each DAO result must have a non-null children list.
	 */
	public List<ExameDesmembrado> carregarDesmembradosPorLabExterno(String codFilial, int codigoLabExterno, List<ExameDesmembrado> desmembradosRequisicao) throws SQLException {
		List<ExameDesmembrado> desmembradosEvtevex = new ArrayList<ExameDesmembrado>();
		for (ExameDesmembrado exameDesmembrado : desmembradosRequisicao) {
			ExameDesmembrado desmembrado = dao.pesquisarExameDesmembradoPorExamePrincipal(codFilial, codigoLabExterno, exameDesmembrado);
			if (!desmembrado.getFilhos().isEmpty()) {
				desmembradosEvtevex.add(desmembrado);
			}
		}
		return desmembradosEvtevex;
	}

	
	/**
	 * Takes the branch and requisition from fil_codigo and req_codigo. The parent exam and
	 * material come from examePai and materialPai. The update runs on the Statement passed in, so
	 * it shares that statement's connection.
	 */
	public boolean removerResultadoParcial(Registro registroExame, Statement st) throws SQLException {
		FilialVO filial = new FilialVO();
		filial.setCodigo(registroExame.getInt("fil_codigo"));
		
		ExameVO exame = new ExameVO();
		exame.setCodigo(registroExame.getString("examePai"));

		MaterialColetaVO material = new MaterialColetaVO();
		material.setCodigo(registroExame.getInt("materialPai"));

		ExameRequisicaoVO exameReq = new ExameRequisicaoVO();
		exameReq.setFilial(filial);
		exameReq.setExame(exame);
		exameReq.setMaterial(material);
		exameReq.setRequisicao(registroExame.getInt("req_codigo"));
		
		return dao.atualizarExameRequisicaoRemoveResultadoParcial(st, exameReq);
	}
	
	public String pesquisarSituacaoExame(String codFilial, String codLabExterno, Integer[] multiguias, String codExame, String codMaterial) throws Exception {
		return dao.pesquisarSituacaoExame(codFilial, codLabExterno, multiguias, codExame, codMaterial);
	}
	
	public String buscaCodigoExameAssociado(String filCodigo, Integer[] multiguias, Registro exame) throws SQLException{
		return dao.buscaCodigoExameAssociado(filCodigo, multiguias, exame);
	}
	
	public String buscaCodigoExameAssociadoComDesm(String filCodigo, Integer[] multiguias, Registro exame) throws SQLException{
		return dao.buscaCodigoExameAssociadoComDesm(filCodigo, multiguias, exame);
	}	
	
}
