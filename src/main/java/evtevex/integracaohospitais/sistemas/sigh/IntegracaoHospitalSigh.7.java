package evtevex.integracaohospitais.sistemas.sigh;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {

	protected String xml;
	/**
	 * Copied when the instance is created, so later changes to Variaveis.filialPadrao are not
	 * seen.
	 */
	private String filialPadrao = Variaveis.filialPadrao;

	private static final Integer SITUACAO_SIGH_SOLICITADO = 1;
	private static final Integer SITUACAO_SIGH_EM_ANDAMENTO = 2;
	private static final Integer SITUACAO_SIGH_COLETADO = 3;
	private static final Integer SITUACAO_SIGH_CANCELADO = 4;
	/**
	 * Fixed once, when the class loads, by whether debug.evtevex exists in the user's home
	 * directory.
	 */
	protected static final boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + "/debug.evtevex");

	private static String getDestinoPadraoConvenio(Integer codigoConvenio, String filial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select des_codigo ");
		buf.append("from convenios ");
		// Integer.valueOf throws NumberFormatException on a non-numeric branch code and turns "01"
		// into 1.
		buf.append("where fil_codigo = ").append(Integer.valueOf(filial)).append(" ");
		buf.append("and con_codigo = ").append(codigoConvenio).append(" ");

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
			// Returns null when the agreement has no row for this branch; only the first row is
			// read.
			if (!rs.next()) return null;
			return rs.getString("des_codigo");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	private static String getColetaPadraoConvenio(Integer codigoConvenio, String filial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select col_codigo ");
		buf.append("from convenios ");
		buf.append("where fil_codigo = ").append(Integer.valueOf(filial)).append(" ");
		buf.append("and con_codigo = ").append(codigoConvenio).append(" ");

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
			if (!rs.next()) return null;
			return rs.getString("col_codigo");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	private String getColetaEvtevex(String descricaoColeta) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select col_codigo as codigo ");
		buf.append("   from coletas ");
		// ilike matches without regard to case. If several descriptions match, the first row
		// returned is used.
		buf.append("  where col_descricao ilike ").append(getTextoSql(descricaoColeta));
		buf.append("    and fil_codigo = ").append(filialPadrao);

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
			if (!rs.next()) return null;
			return rs.getString("codigo");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	private String getDestinoEvtevex(String descricaoDestino) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select des_codigo as codigo ");
		buf.append("   from destino ");
		buf.append("  where des_descricao ilike ").append(getTextoSql(descricaoDestino));
		buf.append("    and fil_codigo = ").append(filialPadrao);

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
			if (!rs.next()) return null;
			return rs.getString("codigo");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	private boolean isMedicoCadastradoEvtevex(String conselhoMedico, String ufMedico, String numeroMedico) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select count(1) as qtde ");
		buf.append("   from medico ");
		buf.append("  where fil_codigo = ").append(filialPadrao);
		buf.append("    and med_crm = ").append(getTextoSql(numeroMedico));
		buf.append("    and med_conselho = ").append(getTextoSql(conselhoMedico));
		buf.append("    and med_uf = ").append(getTextoSql(ufMedico));

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
			// A count query yields one row, so false here means a count of zero.
			if (rs.next()) {
				if (rs.getInt("qtde") > 0) return true;
				if (debug) System.out.println("O médico de Conselho = \"" + conselhoMedico + "\", UF = \"" + ufMedico + "\" e número = \"" + numeroMedico + " não está cadastrado no Evtevex.");
				return false;
			}
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
		if (debug) System.out.println("O médico de Conselho = \"" + conselhoMedico + "\", UF = \"" + ufMedico + "\" e número = \"" + numeroMedico + " não está cadastrado no Evtevex.");
		return false;
	}

	/**
	 * Returns the number of rows updated; 0 means no matching request in SIGH.
	 */
	private int atualizaExameRequisicaoSigh(Integer idRequisicao, Integer codPacienteReqExame, Integer situacao) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" update sigh.requisicoes_laboratorios ");
		buf.append("    set status = ").append(situacao);
		buf.append("  where id_requisicao_laboratorio = ").append(idRequisicao);
		buf.append("    and cod_paciente_requisicao_exame = ").append(codPacienteReqExame);

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		try {
			return ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf);
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(st);
		}
	}

	/**
	 * Returns false only when the exam row is not found in Evtevex. A null XML or a missing
	 * codigoExame or idRequisicao returns true, and so does an update in SIGH that matched zero
	 * rows.
	 */
	private boolean setDataColeta(String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial) throws Exception {
		StringBuilder buf = new StringBuilder();
		buf.append(" select exr.exr_integracaohospital ");
		buf.append("       ,exr.exr_datamaterial ");
		buf.append(" \t\t\t ,req.req_integracaohospital ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("  where exr.fil_codigo = ").append(codigoFilial);
		buf.append("    and exr.req_codigo = ").append(codigoRequisicao);
		buf.append("    and exr.exa_codigo = ").append(getTextoSql(codigoExame));
		buf.append("    and exr.mco_codigo = ").append(codigoMaterial);
		
		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (!rs.next()) return false;
			// This local shadows the xml field; it holds this exam's own integration XML.
			String xml = rs.getString("exr_integracaohospital");
			if (xml == null) return true;
			String codigo = StringUtil.getValor(xml, "codigoExame", true);
			String idRequisicao = StringUtil.getValor(xml, "idRequisicao", true);
			if (Funcoes.textoVazio(codigo) || Funcoes.textoVazio(idRequisicao)) return true;
			// Integer.parseInt throws NumberFormatException if either XML value is not numeric,
			// and nothing here catches it.
			int qtde = setDataColetaSigh(Integer.parseInt(idRequisicao), Integer.parseInt(codigo), rs.getDate("exr_datamaterial"));
			if (qtde == 0 && debug) System.out.println("Não foi possível atualizar a situação (sigh) para coletado. Id.: " + idRequisicao + ", Exame: " + codigo + ". O exame pode ter sido excluído do SIGH.");
			// Runs after every update attempt, including one that changed no rows.
			ConexaoIntegracaoHospitalServidor.arquivaSQL();
			return true;
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	/**
	 * Status is always set to collected, even when dataColeta is null and both time columns are
	 * cleared.
	 */
	private int setDataColetaSigh(Integer idRequisicao, Integer codPacienteReqExame, Date dataColeta) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" update sigh.requisicoes_laboratorios ");
		// Date and time go into separate columns, both taken from the same value, as "yyyy-MM-dd"
		// and "HH:mm:ss".
		buf.append("    set data_coletado = ").append(dataColeta == null ? "null" : getTextoSql(Funcoes.formataData("yyyy-MM-dd", dataColeta)));
		buf.append("       ,hora_coletado = ").append(dataColeta == null ? "null" : getTextoSql(Funcoes.formataData("HH:mm:ss", dataColeta)));
		buf.append("       ,status = ").append(SITUACAO_SIGH_COLETADO);
		buf.append("  where id_requisicao_laboratorio = ").append(idRequisicao);
		buf.append("    and codigo_exame = ").append(codPacienteReqExame);

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		try {
			return ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf);
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(st);
		}
	}

	/**
	 * Maps a SIGH status to a Evtevex one: 1 and 2 give "T", 3 gives "", 4 gives "X", and any other
	 * value gives null. Callers must tell "" apart from null.
	 */
	private String getSituacaoExameEvtevex(int situacaoSigh) {
		if (situacaoSigh == SITUACAO_SIGH_SOLICITADO.intValue()) return "T";
		else if (situacaoSigh == SITUACAO_SIGH_EM_ANDAMENTO.intValue()) return "T";
		else if (situacaoSigh == SITUACAO_SIGH_COLETADO.intValue()) return "";
		else if (situacaoSigh == SITUACAO_SIGH_CANCELADO.intValue()) return "X";
		return null;
	}

	/**
	 * Reads from the xml field, which must already be set.
	 */
	private String getCodigoUsuarioEvtevex() {
		return StringUtil.getValor(xml, "UsuarioEvtevex", true);
	}

	/**
	 * Returns null when codigoPaciente is null. The caller supplies st and must close it; the
	 * result set is only usable while st stays open.
	 */
	private ResultSet getDadosRecemNascidoSigh(Integer codigoPaciente, String nomeRecemNascido, Statement st) throws SQLException {
		if (codigoPaciente == null) return null;
		StringBuilder buf = new StringBuilder();
		buf.append(" select data_nasc_rn as dataNascimento ");
		buf.append("       ,cod_sexo_rn as sexo ");
		buf.append("   from sigh.controles_recens_natos ");
		buf.append("  where cod_paciente = ").append(codigoPaciente);
		buf.append("    and nm_rn = ").append(getTextoSql(nomeRecemNascido));
		return ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
	}

}
