/*
 * Prints an identification label for a tube placed in storage (soroteca). It builds one SQL query
 * that gathers the tube's exams, request, patient, insurer, material, containers, sector, fridge,
 * shelf unit and branch into grouped rows. The first row is copied into a one-row ModelGridTable
 * whose columns are Impressao.CAMPOS_IDENTIFICACAO_TUBO. The label template and its type are then
 * read from the current layout, and the model goes either to the report generator or to a thermal
 * printer. Both queries share one Statement, so the tube row is copied before the layout query
 * runs.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class ImprimirIdentificacaoTubo {

	/**
	 * The shelf unit and fridge are matched on filial, while the tube, request and sector are
	 * matched on filialRequisicao.
	 */
	public static void imprimir(Integer filial, Integer filialRequisicao, Integer codigoEstante, Integer codigoRequisicao, 
			Integer codigoRecipienteFilho, Integer codigoSetor, Integer codigoGeladeira, String codigoPrateleira, Date dataHoraAdicaoSoroteca, Date dataVencimentoSoroteca) throws SQLException {

		Statement st = Conexao.getStatement();
		
		// Grouping is on when the global parameter says so or when the request itself groups
		// guides for an external lab. When it is on, the query covers every request code returned
		// by verificaMultiGuias instead of codigoRequisicao alone.
		boolean agruparMultiguia = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), String.valueOf(filialRequisicao), String.valueOf(codigoRequisicao));
		
		// Without a statement nothing is queried or printed, and the method returns with no
		// message.
		if (st == null) {
			return;
		} else {

			// Código do tubo...
			String codigoTubo = Funcoes.preencheZero(filialRequisicao, ParametrosGerais.getDigitosTuboFilial()) + 
					Funcoes.preencheZero(codigoRequisicao, ParametrosGerais.getDigitosTuboRequisicao()) + 
					Funcoes.preencheZero(codigoRecipienteFilho, ParametrosGerais.getDigitosTuboTubo());
			
			// Holds the body of the SQL IN list used in the where clause.
			String codigosMultiguia = "";
			if (agruparMultiguia) {
				Integer[] aux = RecepcaoUtil.verificaMultiGuias(String.valueOf(filialRequisicao), String.valueOf(codigoRequisicao), true);
				
				for (int i=0; i < aux.length; i++) {
					
					codigosMultiguia += aux[i];
					
					// The separator goes only between codes, so aux {345, 346, 350} yields "345,
					// 346, 350".
					if (i < aux.length - 1) {
						codigosMultiguia += ", ";
					}
				}
			} else {
				// Without grouping the IN list holds only this request, for example "345".
				codigosMultiguia += codigoRequisicao;
			}
			
			// Escapa aspas simples para o literal SQL
			String prateleiraSql = codigoPrateleira == null ? null : codigoPrateleira.replace("'", "''");
			
			// Exam codes are folded into one comma-separated string by array_agg, so each grouped
			// row describes one tube with all its exams.
			StringBuffer buf = new StringBuffer("");
			
			buf.append(" select '").append(codigoTubo).append("' as codigoTubo ");
			buf.append("       ,array_to_string(array_agg(a.exa_codigo), ',') as codigosExames ");
			// The request code is written in as a literal, so the label shows codigoRequisicao
			// even when several requests are grouped.
			buf.append("       ,").append(codigoRequisicao).append(" as codigoRequisicao ");
			buf.append("       ,con.con_codigo as codigoConvenio ");
			buf.append("       ,exr.mco_codigo as codigoMaterial ");
			buf.append("       ,mco.mco_descricao as descricaoMaterial ");
			buf.append("       ,mco.mco_abreviatura as abreviaturaMaterial ");
			buf.append("       ,pac.pac_nome as nomePaciente ");
			buf.append("       ,pac.pac_razaosocial as razaoSocialPaciente ");
			buf.append("       ,pac.pac_cpf as cpfPaciente ");
			buf.append("       ,a.rec_codigo as codigoRecipientePai ");
			buf.append("       ,a.rec_kodigo as codigoRecipienteFilho ");
			buf.append("       ,recP.rec_descricao as descricaoRecipientePai ");
			buf.append("       ,recF.rec_descricao as descricaoRecipienteFilho ");
			buf.append("       ,recP.unm_codigo as unidadeRecipientePai ");
			buf.append("       ,recF.unm_codigo as unidadeRecipienteFilho ");
			// Both dates are formatted as text and cast back in SQL, so they return as timestamp
			// and date columns of the row.
			buf.append("       ,cast('").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataHoraAdicaoSoroteca)).append("' as timestamp) as dataHoraAdicaoSoroteca ");
			buf.append("       ,cast('").append(Funcoes.formataData("yyyy-MM-dd", dataVencimentoSoroteca)).append("' as date) as dataVencimentoSoroteca ");
			buf.append("       ,set.set_codigo as codigoSetor ");
			buf.append("       ,set.set_descricao as descricaoSetor ");
			buf.append("       ,set.set_sigla as siglaSetor ");
			buf.append("       ,con.con_razao as razaoSocialConvenio ");
			buf.append("       ,con.con_fantasia as fantasiaConvenio ");
			buf.append("       ,gel.gel_codigo as codigoGeladeira ");
			buf.append("       ,gel.gel_descricao as descricaoGeladeira ");
			buf.append("       ,gel.set_codigo as codigoSetorGeladeira ");
			// The shelf code is not a table column; it is returned as a quoted text value built
			// from the escaped parameter.
			buf.append("       ,'").append(prateleiraSql).append("' as codigoPrateleira ");
			buf.append("       ,ett.ett_codigo as codigoEstante ");
			buf.append("       ,ett.ett_linhas as linhasEstante ");
			buf.append("       ,ett.ett_colunas as colunasEstante ");
			buf.append("       ,ett.ett_identificador as identificadorEstante ");
			buf.append("       ,current_timestamp as dataHoraAtual ");
			buf.append("       , ");
			// These columns come from left joins, so a tube whose branch has no
			// filiais_postocoleta row is still found, with null branch fields.
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			
			buf.append("   from examerequisicaorecipiente a ");
			// The shelf unit, fridge and sector tables are cross-joined, and the where clause
			// narrows each one to a single row by its code.
			buf.append("   cross join estantes ett ");
			buf.append("   cross join geladeiras gel ");
			buf.append("   cross join setores set ");
			buf.append("   join requisicao req on a.fil_codigo = req.fil_codigo and a.req_codigo = req.req_codigo ");
			buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
			buf.append("   join examerequisicao exr on a.fil_codigo = exr.fil_codigo and a.req_codigo = exr.req_codigo and a.exa_codigo = exr.exa_codigo and a.mco_codigo = exr.mco_codigo ");
			
			// With this parameter set, exams whose situation is 'A' drop out of the join; their
			// codes leave codigosExames, and if every exam is 'A' the query returns no row.
			if (ParametrosGerais.isOcultarApenasFaturamento()) {
				buf.append(" and exr.exr_situacao <> 'A' ");
			}
			
			buf.append("   join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
			buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
			buf.append("   join recipientes recP on a.fil_codigo = recP.fil_codigo and a.rec_codigo = recP.rec_codigo ");
			buf.append("   join recipientes recF on a.fil_codigo = recF.fil_codigo and a.rec_kodigo = recF.rec_codigo ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("  where a.fil_codigo = ").append(filialRequisicao);
			
			buf.append("    and a.req_codigo IN (").append(codigosMultiguia).append(") ");
			
			buf.append("    and a.rec_kodigo = ").append(codigoRecipienteFilho);
			buf.append("    and set.fil_codigo = ").append(filialRequisicao);
			buf.append("    and set.set_codigo = ").append(codigoSetor);
			// The shelf unit and fridge use filial, not filialRequisicao.
			buf.append("    and ett.fil_codigo = ").append(filial);
			buf.append("    and ett.ett_codigo = ").append(codigoEstante);
			buf.append("    and gel.fil_codigo = ").append(filial);
			buf.append("    and gel.gel_codigo = ").append(codigoGeladeira);
			// req_codigo is not grouped, so exams from all grouped requests merge into one row as
			// long as the insurer, patient, material and the other grouped columns match; if they
			// differ, several rows come back.
			buf.append("  group by a.fil_codigo ");
			buf.append("          ,con.con_codigo ");
			buf.append("          ,exr.mco_codigo ");
			buf.append("          ,mco.mco_descricao ");
			buf.append("          ,mco.mco_abreviatura ");
			buf.append("          ,pac.pac_nome ");
			buf.append("          ,pac.pac_razaosocial ");
			buf.append("          ,pac.pac_cpf ");
			buf.append("          ,a.rec_codigo ");
			buf.append("          ,recP.rec_descricao ");
			buf.append("          ,recP.unm_codigo ");
			buf.append("          ,a.rec_kodigo ");
			buf.append("          ,recF.rec_descricao ");
			buf.append("          ,recF.unm_codigo ");
			buf.append("          ,set.set_codigo ");
			buf.append("          ,set.set_descricao ");
			buf.append("          ,set.set_sigla ");
			buf.append("          ,con.con_razao ");
			buf.append("          ,con.con_fantasia ");
			buf.append("          ,gel.gel_codigo ");
			buf.append("          ,gel.gel_descricao ");
			buf.append("          ,gel.set_codigo ");
			buf.append("          ,ett.ett_codigo ");
			buf.append("          ,ett.ett_linhas ");
			buf.append("          ,ett.ett_colunas ");
			buf.append("          ,ett.ett_identificador ");

			// The branch columns are selected without aggregation, so SQL needs them listed in the
			// grouping. The loop adds separators only between entries, leaving no trailing comma.
			buf.append(" , ");
			
			for (int i=0; i < Constantes.CAMPOS_FILIAL.length; i++) {
				buf.append(Constantes.CAMPOS_FILIAL[i]);
				
				if (i < Constantes.CAMPOS_FILIAL.length - 1) {
					buf.append(" , ");
				}
			}
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// Values are read from the result by column label, so each name in
			// CAMPOS_IDENTIFICACAO_TUBO has to match an alias in the query.
			ModeloGridTable modeloDados = new ModeloGridTable(Impressao.CAMPOS_IDENTIFICACAO_TUBO);
			
			// Only the first row is used. When no row matches, nothing is printed and no message
			// is shown.
			if (rs.next()) {
				(modeloDados).addLine(new Object[Impressao.CAMPOS_IDENTIFICACAO_TUBO.length]);
				for (int i = 0; i < Impressao.CAMPOS_IDENTIFICACAO_TUBO.length; i++) {
					modeloDados.setValueAt(rs.getObject( Impressao.CAMPOS_IDENTIFICACAO_TUBO[i]), modeloDados.getRowCount() - 1, i);
				}
				
				String codigoLayout = String.valueOf(ParametrosGerais.getLayCodigo());
				// The buffer is reused for the layout query; the tube data already sits in
				// modeloDados.
				buf.delete(0, buf.length());
				buf.append(" select lay_etiquetatubosoroteca ");
				buf.append("       ,lay_tipoetiquetatubosoroteca ");
				buf.append("   from layout ");
				buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
				buf.append("    and lay_codigo = ").append(codigoLayout);

				// The layout query runs on the same Statement. Under JDBC this closes rs's open
				// cursor, which is why the values were copied first.
				ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());

				// A missing layout row or a blank template gives the same error message.
				if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_etiquetatubosoroteca"))) {
					// "C" sends the label to the report generator and "T" to the thermal printer,
					// in either case. Any other type prints nothing and shows no message.
					String tipo = rsLayout.getString("lay_tipoetiquetatubosoroteca");
					
					if (tipo.equalsIgnoreCase("C")) {
					
						Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(),
								ParametrosGerais.getArredondamentoPrecoExame());
		
						// The printer name comes from the local parameter
						// impressoraIdentificacaoTuboSoroteca, passed through
						// comparaNomeImpressoraReduzido.
						gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraIdentificacaoTuboSoroteca")));
						gerador.executar(rsLayout.getString("lay_etiquetatubosoroteca"), modeloDados);
					} else if (tipo.equalsIgnoreCase("T")) {
						ImpressaoTermica termica = new ImpressaoTermica (Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraIdentificacaoTuboSoroteca")), false);
						
						// The data is set before imprimir, which receives the template text from
						// the layout.
						termica.setDados(modeloDados);
						termica.imprimir(rsLayout.getString("lay_etiquetatubosoroteca"));
					}
				} else {
					Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
				}

				// The layout result is closed only on this path, where it was opened.
				rsLayout.close();
			} 
			
			// The tube result and the shared statement are closed whether or not a label was
			// printed.
			rs.close();
			st.close();			
		}
	}
}
