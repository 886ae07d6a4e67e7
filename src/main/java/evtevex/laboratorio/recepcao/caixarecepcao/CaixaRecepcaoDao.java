/*
 * Writes the cashier's results back to the database and reads the amount already paid for a
 * requisition. Each method assembles a SQL statement as text and runs it through Conexao's shared
 * statement. Codes are inserted through numero, so a non-numeric branch or requisition code aborts
 * with SQLException before any statement runs. atualizarRequisicao reports whether a repasse
 * agreement is selected, the same condition atualizarExameRequisicao takes as repasseSelecionado.
 */
package evtevex.laboratorio.recepcao.caixarecepcao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class CaixaRecepcaoDao {
	
	
	/**
	 * atualiza a requisicao
	 */
	public boolean atualizarRequisicao(Caixa caixa, String codigoFilial, String codigoRequisicao, boolean deviaGuiaRepasse) throws SQLException {
    // Builds a single UPDATE over the requisicao row of the given branch and requisition, taking
    // every value from the cashier screen.
    StringBuffer buf = new StringBuffer();
    buf.delete(0, buf.length());
    buf.append("update requisicao set ");
    // When a repasse agreement is chosen, its code goes to con_codrepasse and the exam and
    // material totals are stored as 0. Otherwise the column is set to null and the screen's totals
    // are kept. The same flag is the method's return value.
    boolean repasseSelecionado = caixa.getConvenioRepasseSelecionado() != null;
    buf.append(" req_notacaixa = '");
    buf.append(StringUtil.textoDB(caixa.getObs()));
    buf.append("', req_totpago = ");
    buf.append(Funcoes.limpaDecimal(Funcoes.formataDecimal(caixa.getValorRecebido())));
    buf.append(", req_total = ");
    // Total charged is subtotal plus surcharge amount minus discount amount, computed in
    // BigDecimal from the doubles' string forms. For example, subtotal 100.00, surcharge 5.0 and
    // discount 10.0 give 95.00.
    buf.append(Funcoes.limpaDecimal(Funcoes.formataDecimal(caixa.getSubTotal().add(new BigDecimal(String.valueOf(caixa.getValorAcrescimo()))).subtract(new BigDecimal(String.valueOf(caixa.getValorDesconto()))).doubleValue())));
    buf.append(", req_desconto = ");
    buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getDesconto())));
    buf.append(", req_vlrdesconto = ");
    buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorDesconto())));
    buf.append(", req_acrescimo = ");
    buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getAcrescimo())));
    buf.append(", req_vlracrescimo = ");
    buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorAcrescimo())));
    buf.append(", con_codrepasse = ");
    buf.append(!repasseSelecionado ? "null" : caixa.getConvenioRepasseSelecionado().getCodigo());
    buf.append(", req_vlrexames = ");
    buf.append(repasseSelecionado ? 0 : Funcoes.limpaDecimal(String.valueOf(caixa.getValorExames())));
    buf.append(", req_vlrmateriais = ");
    buf.append(repasseSelecionado ? 0 : Funcoes.limpaDecimal(String.valueOf(caixa.getValorMateriais())));
    // The guide columns change only on a transition. If the guide was owed and no longer is, it is
    // marked received now by the logged-in user. If it was not owed and now is, the receipt date
    // and user are cleared. With no change, these columns are left out of the statement.
    if ( deviaGuiaRepasse && !caixa.isDeveGuiaRepasse() ) {
      buf.append(",req_deveguiaRepasse = false, ");
      // Dates are written as month/day/year text. The guide and card validities below use the same
      // pattern without the time.
      buf.append("req_datarecebeuguiarepasse = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date())).append("',");
      buf.append("usr_codguiarepasse = '").append(StringUtil.textoDB(Variaveis.login)).append("'");
    } else if ( !deviaGuiaRepasse && caixa.isDeveGuiaRepasse() ) {
      buf.append(",req_deveguiaRepasse = true, ");
      buf.append("req_datarecebeuguiarepasse = null,");
      buf.append("usr_codguiarepasse = null");
    }
    buf.append(", req_guiarepasse = '").append(StringUtil.textoDB(caixa.getGuiaRepasse())).append("', ");
    buf.append("req_guiaprincipalrepasse = '").append(StringUtil.textoDB(caixa.getGuiaPrincipalRepasse())).append("', ");
    buf.append("req_matricularepasse = '").append(StringUtil.textoDB(caixa.getMatriculaRepasse())).append("', ");
    buf.append("req_nomeplanorepasse = '").append(StringUtil.textoDB(caixa.getPlanoRepasse())).append("', ");
    // A missing validity date becomes SQL null rather than an empty string.
    buf.append("req_validadeguiarepasse = ").append(caixa.getValidadeGuiaRepasse() != null ? "'" + Funcoes.formataData("MM/dd/yyyy", caixa.getValidadeGuiaRepasse()) + "'" : "null").append(", ");
    buf.append("req_validadecarteirarepasse = ").append(caixa.getValidadeCarteiraRepasse() != null ? "'" + Funcoes.formataData("MM/dd/yyyy", caixa.getValidadeCarteiraRepasse()) + "'" : "null");
    buf.append(" where fil_codigo = ");
    buf.append(numero(codigoFilial));
    buf.append(" and req_codigo = ");
    buf.append(numero(codigoRequisicao));
    // Passes the branch code along with the shared statement from Conexao.
    Conexao.executeUpdate(codigoFilial, Conexao.getStatement(), buf.toString());

    return repasseSelecionado;
	}
	
	
	
	public boolean atualizarExameRequisicao(DadosExames dadosExame, DadosMaterial dadosMaterial, DadosConvenios convenioRepasse, DadosConvenios caixaConvenioSelecionado, String codigoFilial, String codigoRequisicao, String tipoCalculo, boolean repasseSelecionado) throws SQLException {
	  StringBuffer buf = new StringBuffer();
	  buf.setLength(0);
	  buf.append("update examerequisicao set ");
	  // qdo deixar de ser repasse, limpar os valores de repasse do exame
	  if ( !repasseSelecionado && convenioRepasse != null ) {
	    buf.append(" exr_valorchexamerepasse = null");
	    buf.append(", exr_valorchrepasse = null");
	    buf.append(", exr_valorcustorepasse = null");
	    buf.append(", exr_valorucorepasse = null");
	    buf.append(", exr_valorporterepasse = null");
	    buf.append(", exr_porterepasse = null ");
	
		// se for paciente de repasse, atualizar os valores dos exames
		} else if ( repasseSelecionado ) {
		// With calculation type P, the values already held in dadosExame are stored. Any other
		// type reloads the exam for this material and stores the reloaded values. Each null value
		// is written as SQL null.
		if ( tipoCalculo.equals("P") ) {
		    buf.append(" exr_valorchexamerepasse = ").append(dadosExame.getValorExame() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame())) : "null");
		    buf.append(", exr_valorchrepasse = ").append(dadosExame.getValorCH() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH())) : "null");
		    buf.append(", exr_valorcustorepasse = ").append(dadosExame.getCusto() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getCusto())) : "null");
		    buf.append(", exr_valorucorepasse = ").append(dadosExame.getUco() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getUco())) : "null");
		    buf.append(", exr_valorporterepasse = ").append(dadosExame.getValorPorte() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorPorte())) : "null");
		    // Porte is stored as quoted text only when it is non-empty; null or blank becomes SQL
		    // null.
		    if ( dadosExame.getPorte() != null && !Funcoes.textoVazio(dadosExame.getPorte()) ) {
		      buf.append(", exr_porterepasse = '").append(StringUtil.textoDB(dadosExame.getPorte())).append("'");
		    } else {
		      buf.append(", exr_porterepasse = null ");
		    }
		  } else {
		    // The repasse values come from this fresh copy, exameTmp. calculaPrecoExame runs on
		    // dadosExame with the cashier's selected agreement and the requisition and method
		    // codes. Both codes must parse as integers, or a NumberFormatException escapes.
		    DadosExames exameTmp = ExameUtil.getDadosExame(codigoFilial, dadosExame.getCodigo(), dadosMaterial);
		    ExameUtil.calculaPrecoExame(codigoFilial, dadosExame, dadosMaterial, caixaConvenioSelecionado, false, false, false, Integer.parseInt(codigoRequisicao), null, Integer.parseInt(dadosExame.getCodMetodo()));
		    buf.append(" exr_valorchexamerepasse = ").append(exameTmp.getValorExame() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorExame())) : "null");
		    buf.append(", exr_valorchrepasse = ").append(exameTmp.getValorCH() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorCH())) : "null");
		    buf.append(", exr_valorcustorepasse = ").append(exameTmp.getCusto() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getCusto())) : "null");
		    buf.append(", exr_valorucorepasse = ").append(exameTmp.getUco() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getUco())) : "null");
		    buf.append(", exr_valorporterepasse = ").append(exameTmp.getValorPorte() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorPorte())) : "null");
		    if ( exameTmp.getPorte() != null && !Funcoes.textoVazio(exameTmp.getPorte()) ) {
		      buf.append(", exr_porterepasse = '").append(StringUtil.textoDB(exameTmp.getPorte())).append("'");
		    } else {
		      buf.append(", exr_porterepasse = null ");
		    }
		  }
		}
		// The row is located by branch, requisition, exam code and material code.
		buf.append(" where fil_codigo = ").append(numero(codigoFilial));
		buf.append(" and req_codigo = ").append(numero(codigoRequisicao));
		buf.append(" and exa_codigo = '").append(StringUtil.textoDB(String.valueOf(dadosExame.getCodigo()))).append("'");
		buf.append(" and mco_codigo = ").append(numero(String.valueOf(dadosMaterial.getCodigo())));
		Conexao.executeUpdate(codigoFilial, Conexao.getStatement(), buf.toString());
		// Returns false whichever branch ran.
		return false;
	}
	
	
	
	public ValorPagoVO buscaValorPago(String codigoFilial, String codigoRequisicao) throws SQLException {
		StringBuffer buf = new StringBuffer();
		// The left join keeps the requisition even without a destination. In that case
		// des_enviarweb is SQL null and getBoolean yields false.
		buf.append("select a.req_totpago, b.des_enviarweb from requisicao a ");
		buf.append("left join destino b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(numero(codigoFilial));
		buf.append(" and a.req_codigo = ");
		buf.append(numero(codigoRequisicao));
		ResultSet rsValorPago = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		ValorPagoVO valorPagoVO = null;
		// Returns null when no row matches. If several rows matched, the last one read would win.
		while(rsValorPago.next()) {
			valorPagoVO = new ValorPagoVO();
			valorPagoVO.setCodigoFilial(codigoFilial);
			valorPagoVO.setCodigoRequisicao(codigoRequisicao);
			valorPagoVO.setValorTotalPago(rsValorPago.getDouble("req_totpago"));
			valorPagoVO.setCodigoDestinoEnviarWeb(rsValorPago.getBoolean("des_enviarweb"));
		}
		return valorPagoVO;
	}
	
	/**
	 * Trims a code and parses it to long before it is placed in SQL. Null or non-numeric text such
	 * as "12a" raises SQLException carrying the rejected value.
	 */
	private static long numero(String valor) throws SQLException {
		try {
			return Long.parseLong(valor != null ? valor.trim() : null);
		} catch (NumberFormatException e) {
			throw new SQLException("C\u00f3digo inv\u00e1lido: " + valor);
		}
	}

}
