/*
 * Sends a procedure-authorization request to the operator's SOAP service and looks up local exams
 * by procedure code. The constructors fill the inherited request fields. enviarAutorizacao reads
 * those fields, builds the request, calls the service and keeps the reply in retorno. parseExames
 * does not use those fields: it queries the database with its own arguments and joins each row to
 * its loaded exam object.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import br.com.unimedvtrp.siga.integracaolaudos.webservice.solicitaprocedimentosguia.SolicitaProcedimentosGuiaEntradaDto;
import br.com.unimedvtrp.siga.integracaolaudos.webservice.solicitaprocedimentosguia.SolicitaProcedimentosGuiaSaidaDto;
import br.com.unimedvtrp.siga.integracaolaudos.webservice.solicitaprocedimentosguia.SolicitaProcedimentosGuiaWSImplServiceSoapBindingStub;

import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosExames;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.tabela.Registro;

import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SolicitacaoAutorizacaoProcedimentoUnimedVtrp extends
				SolicitacaoAutorizacao {

	/**
	 * Holds the last reply from enviarAutorizacao, so callers can read it later; it stays null
	 * until a call succeeds.
	 */
	public SolicitaProcedimentosGuiaSaidaDto retorno = null;

	public SolicitacaoAutorizacaoProcedimentoUnimedVtrp() {
		super();
	}

	public SolicitacaoAutorizacaoProcedimentoUnimedVtrp(
	String codigoPrestadorNaOperadora,
	String sequencialTransacao,
	String dataRegistroTransacao,
	String horaRegistroTransacao,
	String registroANS,
	String numeroCarteira,
	String nomeBeneficiario,
	String nomeProfissional,
	String conselhoProfissional,
	String numeroConselhoProfissional,
	String uf,
	String cbos,
	String nomeContratado,
	String nomeContratadoExecutante,
	String numeroGuiaPrestador,
	String numeroGuiaPrincipal,
	String padrao,
	String dataSolicitacao,
	String codigoNaOperadora,
	String cnes,
	String codigoTabela,
	ArrayList<DadosExames> listaExames, String login, String senha) {
		super(codigoPrestadorNaOperadora, sequencialTransacao,
						dataRegistroTransacao, horaRegistroTransacao, registroANS,
						numeroCarteira, nomeBeneficiario, nomeProfissional,
						conselhoProfissional, numeroConselhoProfissional, uf, cbos,
						nomeContratado, nomeContratadoExecutante, numeroGuiaPrestador,
						numeroGuiaPrincipal, padrao, dataSolicitacao,
						codigoNaOperadora, cnes, codigoTabela, listaExames, login, senha);
	}

	@Override
	public Object enviarAutorizacao() throws Exception {
		SolicitaProcedimentosGuiaWSImplServiceSoapBindingStub service =
	        new SolicitaProcedimentosGuiaWSImplServiceSoapBindingStub(
	        			new URL("https://laudos.unimedvtrp.com.br/integracaolaudos/services/solicitaProcedimentosGuia"), null);
		SolicitaProcedimentosGuiaEntradaDto solicitacaoProcedimentos = new SolicitaProcedimentosGuiaEntradaDto();
		// A null or non-numeric prestador code makes parseLong throw before any network call, and
		// the exception goes to the caller.
		solicitacaoProcedimentos.setCodigoPrestador(Long.parseLong(getCodigoPrestadorNaOperadora()));
		solicitacaoProcedimentos.setNrCarteira(getNumeroCarteira());
		solicitacaoProcedimentos.setNrGuia(getNumeroGuiaPrestador());
		solicitacaoProcedimentos.setNrSenha("");
		// set do username e password
		service.setUsername(getLogin());
		service.setPassword(getSenha());
		// Runs after the credentials are set on the stub and before the service call is made.
		service._createCall();
		this.retorno = service.solicitaProcedimentosGuia(solicitacaoProcedimentos);
		return retorno;
	}

	/**
	 * Busca os exames da filial e convênio cujo código AMB corresponde ao informado.
	 */
	public ArrayList<Registro> parseExames(String filial, String convenio, String codigoAmbExame, String descricaoExameAMB) {
		ArrayList<Registro> exames = new ArrayList<Registro>();
		long codigoFilial;
		long codigoConvenio;
		try {
			// A null or non-numeric filial or convenio is caught below and gives an empty list, so
			// the query never runs with bad ids.
			codigoFilial = Long.parseLong(filial.trim());
			codigoConvenio = Long.parseLong(convenio.trim());
		} catch (Exception e) {
      e.printStackTrace();
			return exames;
		}
		StringBuilder buf = new StringBuilder();
		buf.append(" SELECT a.exa_codigo as codigoExame, ");
		buf.append("  a.exa_descricao, el.mco_codigo as codigoMaterial, mc.mco_descricao  ");
		buf.append(" FROM exames a  ");
		buf.append(" LEFT JOIN examematcoleta c  ");
		buf.append(" ON a.fil_codigo = c.fil_codigo  ");
		buf.append(" AND c.exa_codigo = a.exa_codigo ");
		buf.append(" AND c.emc_default ");
		buf.append(" JOIN detalhetabelapreco dtp  ");
		buf.append(" ON a.fil_codigo = dtp.fil_codigo  ");
		buf.append(" AND dtp.exa_codigo = a.exa_codigo ");
		buf.append(" AND dtp.mco_codigo = c.mco_codigo ");
		buf.append(" JOIN convenios con");
		buf.append(" ON a.fil_codigo = con.fil_codigo ");
		buf.append(" AND dtp.tpe_codigo = con.tpe_codigo ");
		buf.append(" JOIN examelayout el ");
		buf.append(" ON a.fil_codigo = el.fil_codigo AND a.exa_codigo = el.exa_codigo AND ela_padrao ");
		buf.append(" JOIN materialcoleta mc ON a.fil_codigo = mc.fil_codigo AND el.mco_codigo = mc.mco_codigo ");
		buf.append(" WHERE a.fil_codigo = ").append(codigoFilial);
		buf.append(" AND con.con_codigo = ").append(codigoConvenio);
		// Dots and dashes are removed only from the stored code, so the caller must pass a bare
		// code: a stored "28.01.001-5" becomes "28010015" and matches only that input. A null code
		// appends the text null inside the quotes.
		buf.append(" AND replace(replace(dtp.dtp_codamb, '.', ''), '-', '') = ").append("'").append(escaparAspas(codigoAmbExame)).append("'");
		buf.append(" order by codigoExame ");
		try {
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
			// Together with the do-while, this visits every row, and a query with no rows leaves
			// the list empty.
			if (rs.next()) {
				do {
					// If the lookup returns no element, taking index 0 throws. The catch below
					// then ends the loop, and the method returns the records gathered so far.
					ExameVO exameVO = (ExameVO) new ExameService().load(" where fil_codigo = " + codigoFilial + " and exa_codigo = '" + escaparAspas(rs.getString("codigoExame")) + "' ;").toArray() [0];
					// Copies the current row before rs.next() moves the cursor, then adds the exam
					// object and the caller's AMB code and description under fixed keys.
					Registro registro = new Registro(rs);
					registro.setValor("objetoExame", exameVO);
					registro.setValor("exame", codigoAmbExame);
					registro.setValor("descricaoExame", descricaoExameAMB);
					exames.add(registro);
				} while (rs.next());
			}
		} catch (SQLException e) {
      e.printStackTrace();
		} catch (Exception e) {
      e.printStackTrace();
		}
		return exames;
	}

	// Duplica aspas simples para uso seguro dentro de um literal SQL
	private static String escaparAspas(String valor) {
		// Doubling each single quote keeps the value inside its SQL literal. Null passes through
		// unchanged.
		return valor == null ? null : valor.replace("'", "''");
	}
	
}
