/*
 * Reads and updates a patient's pending lab requisitions for one branch. getListaRequisicao
 * returns one row per requisition that still has an unpaid amount or a pending
 * req_deveguia/exr_deveguia flag, and getListaExame returns the exam rows of one requisition; both
 * build PendenciasPacienteVO lists from PreparedStatements obtained from Conexao. The three update
 * methods write guide data for a requisition or an exam, and payment figures for a requisition.
 * Each update is keyed by branch and requisition codes and calls Conexao.arquivaSQL after
 * executing. The single-code lookups inherited from AbstractThreadDao are stubs that return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.PendenciasPacienteVO;
import evtevex.util.Funcoes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PendenciasPacienteDao extends AbstractThreadDao {

	/**
	 * Returns the requisitions of codigoPaciente in codigoFilial that are not excluded and still
	 * have an open amount or a deveguia flag set, highest code first; when codigo is not empty,
	 * that requisition is left out. codigoFilial, codigoPaciente and any non-empty codigo must be
	 * numeric text, since Integer.parseInt throws NumberFormatException otherwise. When nothing
	 * matches, an empty list is returned.
	 */
	public ArrayList getListaRequisicao(String codigoFilial,
			String codigoPaciente, String codigo) throws	SQLException {

		ArrayList<PendenciasPacienteVO>listaRequisicao = new ArrayList<PendenciasPacienteVO>();
		PendenciasPacienteVO pendenciasPacienteVO = null;
		StringBuilder buf = new StringBuilder();

		buf.append("select");
		buf.append(" req.req_codigo as codigoRequisicao,");
		buf.append(" req.req_data as dataRequisicao,");
		buf.append(" req.req_dataentregaprev as dataEntrega,");
		// guiaSituacao is 'Deve guia' when req_deveguia is true or the array {true} is contained
		// in the aggregate of exam flags, meaning at least one joined exam has exr_deveguia true.
		// Otherwise it is req_guia when that holds text, else req_guiaprincipal, else an empty
		// string.
		buf.append(" (case when");
		buf.append(" (req.req_deveguia or ('{T}'::boolean[] <@ array_agg(exareq.exr_deveguia))) then 'Deve guia' else");
		buf.append(" (case when req.req_guia is null or req.req_guia='' then");
		buf.append(" (case when req.req_guiaprincipal is null then '' else req.req_guiaprincipal end)");
		buf.append(" else req.req_guia end) end) as guiaSituacao,");
		buf.append(" med.med_nome as medico,");
		buf.append(" con.con_fantasia as convenio,");
		buf.append(" req.des_codigo as destino,");
		buf.append(" req.req_total as totalRequisicao,");
		buf.append(" req.req_totpago as valorPago,");
		// The balance is clamped at zero: req_total 100 and req_totpago 40 give 60, while
		// req_total 100 and req_totpago 120 give 0 rather than -20.
		buf.append(" (case when (req.req_total-req.req_totpago)<0 then 0");
		buf.append(" else (req.req_total-req.req_totpago) end) as saldoDevedor,");
		buf.append(" req.req_guia as guia,");
		buf.append(" req.req_guiaprincipal as guiaPrincipal,");
		buf.append(" req.req_deveguia as deveGuia,");
		buf.append(" req.pac_codigo,");
		// The aliases reuse the pagador column names, but their values fall back to pac_nome and
		// pac_cpf when the pagador columns are null.
		buf.append(" COALESCE(pac.pac_nomepagador, pac.pac_nome) as pac_nomepagador, ");
		buf.append(" COALESCE(pac.pac_cpfpagador, pac.pac_cpf) as pac_cpfpagador, ");
		buf.append(" req.req_notacaixa,");
		// Worked example with req_total 150, req_vlracrescimo 10, req_vlrdesconto 20,
		// req_vlrmateriais 30 and req_totaltaxa 5: the result is 150 - 10 + 20 - 30 - 5 = 125.
		buf.append(" (req.req_total - req.req_vlracrescimo + req.req_vlrdesconto - req.req_vlrmateriais - req.req_totaltaxa) as req_vlrexames,");
		buf.append(" req.req_vlrmateriais,");
		buf.append(" req.req_desconto,");
		buf.append(" req.req_vlrdesconto,");
		buf.append(" req.req_acrescimo,");
		buf.append(" req.req_vlracrescimo,");
		buf.append(" req.req_totaltaxa,");
		buf.append(" req.req_guiaprincipalrepasse,");
		buf.append(" req.req_guiarepasse,");
		buf.append(" req.req_matricularepasse,");
		buf.append(" req.req_deveguiarepasse,");
		buf.append(" req.req_validadecarteirarepasse,");
		buf.append(" req.req_validadeguiarepasse,");
		buf.append(" req.req_nomeplanorepasse,");
		buf.append(" req.con_codigo");
		buf.append(" from");
		buf.append(" requisicao req");
		buf.append(" left join medico med");
		buf.append(" on req.fil_codigo = med.fil_codigo");
		buf.append(" and req.med_crm = med.med_crm");
		buf.append(" and req.med_uf = med.med_uf");
		buf.append(" and req.med_conselho = med.med_conselho");
		buf.append(" left join convenios con");
		buf.append(" on req.fil_codigo = con.fil_codigo");
		buf.append(" and req.con_codigo = con.con_codigo");
		buf.append(" left join paciente pac");
		buf.append(" on pac.fil_codigo = req.fil_codigo");
		buf.append(" and pac.pac_codigo = req.pac_codigo");
		// The exam join brings only rows that are not excluded and have no exr_datacortesia. It
		// turns each requisition into one row per such exam, and the group by below collapses
		// those rows back to one per requisition.
		buf.append(" left join examerequisicao exareq");
		buf.append(" on req.fil_codigo = exareq.fil_codigo");
		buf.append(" and req.req_codigo = exareq.req_codigo");
		buf.append(" and exareq.exr_excluido = false");
		buf.append(" and exareq.exr_datacortesia is null");
		buf.append(" where");
		buf.append(" req.fil_codigo = ?");
		buf.append(" and req.pac_codigo = ?");
		buf.append(" and req.req_excluida = false");
		// req_vlrdesconto is added on both sides and cancels, so this part holds when req_totpago
		// is below req_total. The alternative holds when req_deveguia is true or the joined exam
		// row has exr_deveguia true; that flag is tested per joined row, before grouping.
		buf.append(" and (((req.req_totpago + req.req_vlrdesconto) < req.req_total + req.req_vlrdesconto)");
		buf.append(" or (req.req_deveguia or exareq.exr_deveguia))");

		// The placeholder is appended only when Funcoes.textoVazio reports codigo as not empty,
		// and the same flag decides whether parameter 3 is bound below. Both checks must stay in
		// step, or the parameter count will not match the SQL.
		boolean filtraCodigo = !Funcoes.textoVazio(codigo);
		if (filtraCodigo) {
			buf.append(" and req.req_codigo <> ?");
		}

		// Because array_agg is used, every non-aggregated select expression must appear here.
		// PostgreSQL accepts the output aliases, and the raw pac columns behind the COALESCE
		// expressions are listed as well.
		buf.append(" group by");
		buf.append(" codigoRequisicao,");
		buf.append(" dataRequisicao,");
		buf.append(" dataEntrega,");
		buf.append(" medico,");
		buf.append(" convenio,");
		buf.append(" destino,");
		buf.append(" totalRequisicao,");
		buf.append(" valorPago,");
		buf.append(" saldoDevedor,");
		buf.append(" guia,");
		buf.append(" guiaPrincipal,");
		buf.append(" deveGuia,");
		buf.append(" req.pac_codigo,");
		buf.append(" pac.pac_nomepagador,");
		buf.append(" pac.pac_cpfpagador,");
		buf.append(" req.req_notacaixa,");
		buf.append(" req_vlrexames,");
		buf.append(" req.req_vlrmateriais,");
		buf.append(" req.req_desconto,");
		buf.append(" req.req_vlrdesconto,");
		buf.append(" req.req_acrescimo,");
		buf.append(" req.req_vlracrescimo,");
		buf.append(" req.req_totaltaxa,");
		buf.append(" req.req_guiaprincipalrepasse,");
		buf.append(" req.req_guiarepasse,");
		buf.append(" req.req_matricularepasse,");
		buf.append(" req.req_deveguiarepasse,");
		buf.append(" req.req_validadecarteirarepasse,");
		buf.append(" req.req_validadeguiarepasse,");
		buf.append(" req.req_nomeplanorepasse,");
		buf.append(" req.con_codigo,");
		buf.append(" pac.pac_nome, ");
		buf.append(" pac.pac_nomepagador, ");
		buf.append(" pac.pac_cpf, ");
		buf.append(" pac.pac_cpfpagador ");

		buf.append(" order by req.req_codigo desc");

		PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
		ps.setInt(1, Integer.parseInt(codigoFilial));
		ps.setInt(2, Integer.parseInt(codigoPaciente));
		if (filtraCodigo) {
			ps.setInt(3, Integer.parseInt(codigo));
		}
		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			pendenciasPacienteVO = new PendenciasPacienteVO();
			// The branch code comes from the argument, not from the result set. Columns read with
			// getInt, getDouble or getBoolean return 0 or false when the database value is null.
			pendenciasPacienteVO.setCodigoFilial(Integer.parseInt(codigoFilial));
			pendenciasPacienteVO.setCodigoRequisicao(
				rs.getInt("codigoRequisicao")
			);
			pendenciasPacienteVO.setDataRequisicao(
				rs.getDate("dataRequisicao")
			);
			pendenciasPacienteVO.setDataEntregaRequisicao(
				rs.getDate("dataEntrega")
			);
			pendenciasPacienteVO.setGuiaSituacaoRequisicao(
				rs.getString("guiaSituacao")
			);
			pendenciasPacienteVO.setMedicoRequisicao(
				rs.getString("medico")
			);
			pendenciasPacienteVO.setConvenioRequisicao(
				rs.getString("convenio")
			);
			pendenciasPacienteVO.setDestinoRequisicao(
				rs.getString("destino")
			);
			pendenciasPacienteVO.setValorTotalRequisicao(
				rs.getDouble("totalRequisicao")
			);
			pendenciasPacienteVO.setValorPagoRequisicao(
				rs.getDouble("valorPago")
			);
			pendenciasPacienteVO.setSaldoDevedorRequisicao(
				rs.getDouble("saldoDevedor")
			);
			pendenciasPacienteVO.setGuiaRequisicao(
				rs.getString("guia")
			);
			pendenciasPacienteVO.setGuiaPrincipalRequisicao(
				rs.getString("guiaPrincipal")
			);
			pendenciasPacienteVO.setDeveGuiaRequisicao(
				rs.getBoolean("deveGuia")
			);

			pendenciasPacienteVO.setCodigoPaciente(
				rs.getInt("pac_codigo")
			);

			pendenciasPacienteVO.setNomePagador(
				rs.getString("pac_nomepagador")
			);

			pendenciasPacienteVO.setCpfPagador(
				rs.getString("pac_cpfpagador")
			);

			pendenciasPacienteVO.setNotaCaixa(
				rs.getString("req_notacaixa")
			);
			
			pendenciasPacienteVO.setVlrExames(
				rs.getDouble("req_vlrexames")
			);
			
			pendenciasPacienteVO.setVlrMateriais(
				rs.getDouble("req_vlrmateriais")
			);
			
			pendenciasPacienteVO.setDesconto(
				rs.getDouble("req_desconto")
			);
			
			pendenciasPacienteVO.setVlrDesconto(
				rs.getDouble("req_vlrdesconto")
			);
			
			pendenciasPacienteVO.setAcrescimo(
				rs.getDouble("req_acrescimo")
			);
			
			pendenciasPacienteVO.setVlrAcrescimo(
				rs.getDouble("req_vlracrescimo")
			);
			
			pendenciasPacienteVO.setTotalTaxa(
				rs.getDouble("req_totaltaxa")
			);
			
			pendenciasPacienteVO.setGuiaPrincipalRepasse(
				rs.getString("req_guiaprincipalrepasse")
			);
			
			pendenciasPacienteVO.setGuiaRepasse(
				rs.getString("req_guiarepasse")
			);
			
			pendenciasPacienteVO.setMatriculaRepasse(
				rs.getString("req_matricularepasse")
			);
			
			pendenciasPacienteVO.setDeveGuiaRepasse(
				rs.getBoolean("req_deveguiarepasse")
			);
			
			pendenciasPacienteVO.setValidadeCarteira(
				rs.getDate("req_validadecarteirarepasse")
			);
			
			pendenciasPacienteVO.setValidadeGuiaRepasse(
				rs.getDate("req_validadeguiarepasse")
			);
			
			pendenciasPacienteVO.setNomePlanoRepasse(
				rs.getString("req_nomeplanorepasse")
			);
			
			pendenciasPacienteVO.setCodigoConvenio(
				rs.getInt("con_codigo")
			);
			
			listaRequisicao.add(pendenciasPacienteVO);
		}

		return listaRequisicao;
	}

	/**
	 * Returns every non-excluded exam row of one requisition in one branch, each with its exam
	 * description, material abbreviation and the convenios per-guide settings. Both arguments must
	 * be numeric text. Only exam-level fields are filled, so branch and requisition codes stay
	 * unset on the returned objects.
	 */
	public ArrayList getListaExame(
		String codigoFilial,
		String codigoRequisicao) throws SQLException {

		ArrayList<PendenciasPacienteVO>listaExame = new ArrayList<PendenciasPacienteVO>();
		PendenciasPacienteVO pendenciasPacienteVO = null;
		StringBuilder buf = new StringBuilder();

		buf.append("select");
		buf.append(" exareq.exa_codigo as codigo,");
		buf.append(" exa.exa_descricao as descricao,");
		buf.append(" exareq.exr_situacao as situacao,");
		buf.append(" exareq.exr_guia as guia,");
		buf.append(" exareq.mco_codigo as codigoMaterial,");
		buf.append(" matcol.mco_abreviatura as abreviaturaMaterial,");
		buf.append(" con.con_examesporguia as qntPorGuia,");
		buf.append(" con_codigoguia as codigoGuia,");
		buf.append(" con_validadeguia as validadeGuia,");
		buf.append(" exareq.exr_dataguia as dataGuia,");
		buf.append(" exareq.exr_validadeguia as dataValidadeGuia,");
		buf.append(" exareq.exr_deveguia as deveGuia");
		buf.append(" from");
		buf.append(" examerequisicao exareq");
		buf.append(" left join exames exa");
		buf.append(" on exareq.fil_codigo = exa.fil_codigo");
		buf.append(" and exareq.exa_codigo = exa.exa_codigo");
		buf.append(" left join materialcoleta matcol");
		buf.append(" on exareq.fil_codigo = matcol.fil_codigo");
		buf.append(" and exareq.mco_codigo = matcol.mco_codigo");
		// The requisicao join is needed only to reach con_codigo, through which the convenios row
		// is matched. Left joins keep the exam even when the description, material or convenio row
		// is missing, and those fields then come back null, 0 or false.
		buf.append(" left join requisicao req");
		buf.append(" on exareq.fil_codigo = req.fil_codigo");
		buf.append(" and exareq.req_codigo = req.req_codigo");
		buf.append(" left join convenios con");
		buf.append(" on exareq.fil_codigo = con.fil_codigo");
		buf.append(" and req.con_codigo = con.con_codigo");
		buf.append(" where");
		buf.append(" exareq.fil_codigo = ?");
		buf.append(" and exareq.exr_excluido = false");
		buf.append(" and exareq.req_codigo = ?");

		PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
		ps.setInt(1, Integer.parseInt(codigoFilial));
		ps.setInt(2, Integer.parseInt(codigoRequisicao));
		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			pendenciasPacienteVO = new PendenciasPacienteVO();
			pendenciasPacienteVO.setCodigoExame(
				rs.getString("codigo")
			);
			pendenciasPacienteVO.setDescricaoExame(
				rs.getString("descricao")
			);
			pendenciasPacienteVO.setSituacaoExame(
				rs.getString("situacao")
			);
			pendenciasPacienteVO.setGuiaExame(
				rs.getString("guia")
				);
			pendenciasPacienteVO.setCodigoMaterialExame(
				rs.getInt("codigoMaterial")
			);
			pendenciasPacienteVO.setAbreviaturaMaterialExame(
				rs.getString("abreviaturaMaterial")
			);
			pendenciasPacienteVO.setQntPorGuiaExame(
				rs.getInt("qntPorGuia")
			);
			// con_codigoguia and con_validadeguia are read as booleans here, not as a code or a
			// date.
			pendenciasPacienteVO.setCodigoGuiaExame(
				rs.getBoolean("codigoGuia")
			);
			pendenciasPacienteVO.setValidadeGuiaExame(
				rs.getBoolean("validadeGuia")
			);
			pendenciasPacienteVO.setDataGuiaExame(
				rs.getDate("dataGuia")
			);
			pendenciasPacienteVO.setDataValidadeGuiaExame(
				rs.getDate("dataValidadeGuia")
			);
			pendenciasPacienteVO.setDeveGuiaExame(
				rs.getBoolean("deveGuia")
			);
			listaExame.add(pendenciasPacienteVO);
		}
		return listaExame;
	}

	/**
	 * Writes req_guia, req_guiaprincipal and req_deveguia of the requisition matched by the VO's
	 * branch and requisition codes. If those codes match nothing, no row changes and no error is
	 * raised.
	 */
	public void atualizaRequisicao(PendenciasPacienteVO pendenciasPacienteVO)
		throws SQLException {

		StringBuilder buf = new StringBuilder();

		buf.append(" update requisicao ");
		buf.append(" set req_guia = ?");
		buf.append(" ,req_guiaprincipal = ?");
		buf.append(" ,req_deveguia = ?");
		buf.append(" where fil_codigo = ?");
		buf.append(" and req_codigo = ?");
		PreparedStatement psRequisicao =
			Conexao.getPreparedStatement(buf.toString());

		psRequisicao.setString(
			1, pendenciasPacienteVO.getGuiaRequisicao());

		psRequisicao.setString(
			2, pendenciasPacienteVO.getGuiaPrincipalRequisicao());

		psRequisicao.setBoolean(
			3, pendenciasPacienteVO.isDeveGuiaRequisicao());

		psRequisicao.setInt(
			4, pendenciasPacienteVO.getCodigoFilial());

		psRequisicao.setInt(
			5, pendenciasPacienteVO.getCodigoRequisicao());

		psRequisicao.executeUpdate();
		Conexao.arquivaSQL();
	}

	/**
	 * The key is branch, requisition, exam code and material code, so the VO must carry all four.
	 * The same exam under another mco_codigo is a different row and is left untouched.
	 */
	public void atualizaExame(PendenciasPacienteVO pendenciasPacienteVO)
		throws SQLException {

		StringBuilder buf = new StringBuilder();

		buf.append(" update examerequisicao ");
		buf.append(" set exr_deveguia = ? ");
		buf.append(" ,exr_guia = ? ");
		buf.append(" ,exr_validadeguia = ? ");
		buf.append(" ,exr_dataguia = ? ");
		buf.append(" where fil_codigo = ? ");
		buf.append(" and req_codigo = ? ");
		buf.append(" and exa_codigo = ? ");
		buf.append(" and mco_codigo = ? ");

		PreparedStatement psExame =
			Conexao.getPreparedStatement(buf.toString());

		// Each date starts as null and is converted through getTime only when the VO holds one, so
		// a missing date reaches setDate as null instead of causing a NullPointerException.
		java.sql.Date dataValidade = null;
		java.sql.Date dataGuia = null;

		if(!Funcoes.objectIsNull(
			pendenciasPacienteVO.getDataValidadeGuiaExame())
		){
			dataValidade = new java.sql.Date(
				pendenciasPacienteVO.getDataValidadeGuiaExame().getTime()
			);
		}

		if(!Funcoes.objectIsNull(
			pendenciasPacienteVO.getDataGuiaExame())
		){
			dataGuia = new java.sql.Date(
				pendenciasPacienteVO.getDataGuiaExame().getTime()
			);
		}

		psExame.setBoolean(
			1, pendenciasPacienteVO.isDeveGuiaExame());

		psExame.setString(
			2, pendenciasPacienteVO.getGuiaExame());

		psExame.setDate(
			3, dataValidade);

		psExame.setDate(
			4, dataGuia);

		psExame.setInt(
			5, pendenciasPacienteVO.getCodigoFilial());

		psExame.setInt(
			6, pendenciasPacienteVO.getCodigoRequisicao());

		psExame.setString(
			7, pendenciasPacienteVO.getCodigoExame());

		psExame.setInt(
			8, pendenciasPacienteVO.getCodigoMaterialExame());

		psExame.executeUpdate();
		Conexao.arquivaSQL();
	}

	/**
	 * Overwrites req_totpago, req_total, req_desconto, req_vlrdesconto, req_acrescimo and
	 * req_vlracrescimo of one requisition, matched by branch and requisition code. All six columns
	 * are written on every call, so the VO must hold current values even for the ones not meant to
	 * change.
	 */
	public void atualizaValorPagoRequisicao(PendenciasPacienteVO pendenciasPacienteVO)
		throws SQLException {		

		StringBuilder buf = new StringBuilder();

		buf.append(" update requisicao ");
		buf.append(" set req_totpago = ?");
		buf.append(" , req_total = ?");
		buf.append(" , req_desconto = ?");
		buf.append(" , req_vlrdesconto = ?");
		buf.append(" , req_acrescimo = ?");
		buf.append(" , req_vlracrescimo = ?");
		buf.append(" where fil_codigo = ? and req_codigo = ?");
		
		PreparedStatement psRequisicao =
			Conexao.getPreparedStatement(buf.toString());

		psRequisicao.setDouble(1, pendenciasPacienteVO.getValorPagoRequisicao());
		psRequisicao.setDouble(2, pendenciasPacienteVO.getValorTotalRequisicao());
		psRequisicao.setDouble(3, pendenciasPacienteVO.getDesconto());
		psRequisicao.setDouble(4, pendenciasPacienteVO.getVlrDesconto());
		psRequisicao.setDouble(5, pendenciasPacienteVO.getAcrescimo());
		psRequisicao.setDouble(6, pendenciasPacienteVO.getVlrAcrescimo());
		psRequisicao.setInt(7, pendenciasPacienteVO.getCodigoFilial());
		psRequisicao.setInt(8, pendenciasPacienteVO.getCodigoRequisicao());

		psRequisicao.executeUpdate();
		Conexao.arquivaSQL();
	}

	/**
	 * The single-code lookups required by AbstractThreadDao are not implemented in this class and
	 * return null for any input.
	 */
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
