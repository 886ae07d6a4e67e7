/*
 * Routes image operations for the reception screen to SelecionarImagemDao, choosing between
 * patient images and request images by an integer type. Insert and delete branch on that type, and
 * the other methods pass their arguments straight through to the DAO. Queries and updates return
 * whatever the DAO produces.
 */
package evtevex.service.recepcao.selecionarimagem;

import evtevex.model.dao.recepcao.selecionarimagem.SelecionarImagemDao;
import evtevex.model.vo.recepcao.selecionarimagem.PacienteImagensVO;
import evtevex.model.vo.recepcao.selecionarimagem.RequisicaoImagensVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelecionarImagemService {

	public SelecionarImagemService() {

		daoSelecionarImagem = new SelecionarImagemDao();

	}

	/**
	 * Assigned by the constructor, which runs after this initializer, so it is never null once
	 * construction finishes.
	 */
	private SelecionarImagemDao daoSelecionarImagem = null;

	public static int TIPO_IMAGEM_PACIENTE = 1;

	public static int TIPO_IMAGEM_REQUISICAO = 2;

	/**
	 * tipo is unboxed for the comparison, so it must not be null. Only 2 selects the request
	 * table; 1 or any other value deletes from patient images. rimCodigo identifies the image in
	 * both cases.
	 */
	public void deletarImagens(String codigoFilial, String rimCodigo, Integer tipo) throws SQLException {

		if (tipo == TIPO_IMAGEM_REQUISICAO) {

			daoSelecionarImagem.deleteRequisicaoImagem(codigoFilial, rimCodigo);

		} else {

			daoSelecionarImagem.deletePacienteImagens(codigoFilial, rimCodigo);

		}

	}

	/**
	 * The patient branch passes only branch, paciente, description and image. requisicao,
	 * tipoOperacao and extensaoImagem are used only by the request branch. A null tipo fails on
	 * unboxing.
	 */
	public void inserirImagens(String codigoFilial, String login, String descricaoImagem, String tipoOperacao, String requisicao, String paciente, String imagem, Integer tipo, String extensaoImagem) throws SQLException {

		if (tipo == TIPO_IMAGEM_REQUISICAO) {

			daoSelecionarImagem.inserirRequisicaoImagem(codigoFilial, requisicao, descricaoImagem, tipoOperacao, imagem, extensaoImagem);

		} else {

			daoSelecionarImagem.inserirPacienteImagem(codigoFilial, paciente, descricaoImagem, imagem);

		}

	}

	/**
	 * Despite the name, this returns the patient image list the DAO builds from the given VO. The
	 * empty list created first is replaced by the DAO result.
	 */
	public List<PacienteImagensVO> setPaciente(PacienteImagensVO pacienteImagensVO) throws SQLException {

		List<PacienteImagensVO> listaPacientes = new ArrayList<PacienteImagensVO>();

		listaPacientes = daoSelecionarImagem.setPaciente(pacienteImagensVO);

		return listaPacientes;

	}

	/**
	 * Same pattern as setPaciente, but for request images.
	 */
	public List<RequisicaoImagensVO> setRequisicao(RequisicaoImagensVO requisicaoImagensVO) throws SQLException {

		List<RequisicaoImagensVO> listaRequisicao = new ArrayList<RequisicaoImagensVO>();

		listaRequisicao = daoSelecionarImagem.setRequisicao(requisicaoImagensVO);

		return listaRequisicao;

	}

	public String retornaImagem(String codigoFilial, String rimCodigo) throws SQLException {

		return daoSelecionarImagem.retornaImagem(codigoFilial, rimCodigo);

	}

	public void atualizarRequisicaoImagem(String codigoFilial, String codigoRequisicao, String descricaoImagem, String tipoOperacao, String codigoImagem) throws SQLException {

		daoSelecionarImagem.atualizarRequisicaoImagem(codigoFilial, codigoRequisicao, descricaoImagem, tipoOperacao, codigoImagem);

	}

	/**
	 * Passes the request codes as one string and the mandatory image types as an array. The result
	 * is the DAO's string of codes whose required images are absent.
	 */
	public String getCodigosNotasSemImagensObrigatorias(String codigoFilial, String codigosRequisicoes, String[] tipoObrigatorio) throws SQLException {

		return daoSelecionarImagem.getCodigosNotasSemImagensObrigatorias(codigoFilial, codigosRequisicoes, tipoObrigatorio);

	}

	public String[] retornaImagens(String codigoFilial, String codigoRequisicao, String[] tiposImagem) throws SQLException {

		return daoSelecionarImagem.retornaImagens(codigoFilial, codigoRequisicao, tiposImagem);

	}

	public String[] retornaPdf(String codigoFilial, String codigoRequisicao, String[] tiposImagem) throws SQLException {

		return daoSelecionarImagem.retornaPdf(codigoFilial, codigoRequisicao, tiposImagem);

	}

}
