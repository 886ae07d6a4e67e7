/*
 * Builds a report of the exams billed on one invoice, grouped by destination. A form asks for an
 * invoice code and a sort order, then an aggregate SQL query returns one row per branch,
 * destination, health plan, exam, collected material and methodology. Each row is copied into a
 * grid model under the names in campos, and two columns come from per-row lookups instead of the
 * query: the AMB code through ExameUtil and the requisition count through a second query. The
 * model may be re-sorted in memory, then a stored XML layout, fetched by the access module code,
 * renders it in a preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class RelatorioExamesFaturadosDestino extends FrmRelPadrao {

        /**
         * Options of the Ordem combo, where position matters: index 1 makes the SQL sort by exam
         * description, indexes 2 and 3 trigger an in-memory re-sort by AMB code or exam count, and
         * index 0 keeps the SQL sort by exam code.
         */
        private String[] ordem = {"Código", "Descrição", "Código AMB", "Qtde Exames"};
        /**
         * Key used to register and read the invoice filter, and also the parameter name handed to
         * the report generator.
         */
        private final String FILTRO_FATURA = "filtroFatura";
        /**
         * Key used to register and read the sort combo, and also the parameter name handed to the
         * report generator.
         */
        private final String FILTRO_ORDEM = "filtroOrdem";
        /**
         * Static, so every instance shares one array, which each constructor call rebuilds with
         * the same contents; each name is a grid column and, apart from the two computed ones, the
         * label read from the query result.
         */
        protected static String campos[];

        public RelatorioExamesFaturadosDestino() {
                // Branch fields from Constantes.CAMPOS_FILIAL come first; every name except
                // codigoAMB and quantidadeRequisicoes is read with rs.getObject, so each must
                // match a column alias of the main query or the whole print ends in the error
                // dialog.
                campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "codigoDestino", "descricaoDestino", "dataEmissaoFatura", "dataVencimentoFatura", "dataConferenciaFatura", "dataInicialFatura", "dataFinalFatura", "valorExame", "valorMaterial", "valorCH", "codigoExame", "descricaoExame", "codigoAMB", "codigoMaterialColetado", "descricaoMaterialColetado", "abreviaturaMaterialColetado", "quantidadeExames", "quantidadeRequisicoes"});
                montaBarraDescricao("Relatório exames faturados por destino", "Listagem dos exames faturados no período agrupado por destino", "relatorios/rel_exames_faturados_destino.jpg");
                adicionaRelatorioListener(this);
                // The search button opens the invoice lookup and copies the chosen fat_codigo into
                // the filter; a null result from the lookup leaves the filter unchanged.
                adicionaFiltroComPesquisa(FILTRO_FATURA, "Fatura", 8, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                                //JANELA PARA SELECIONAR A FATURA
                                Hashtable hash = Pesquisas.fatura(getTopLevelAncestor());
                                if (hash != null) {
                                        String tmp = hash.get("fat_codigo").toString();
                                        if (tmp != null) {
                                                setFiltroComPesquisa(FILTRO_FATURA, tmp);
                                        }
                                }
                        }
                }, 1);
                // Starts on index 0, "Código", so by default rows keep the SQL order of
                // destination then exam code.
                adicionaFiltroCombo(FILTRO_ORDEM, "Ordem", ordem, 0);
                //PERMISSOES
                setModuloConfigurar(getModuloConfigurar());
                setModuloAcesso(getModuloAcesso());
                setCamposConfigurador(campos);
        }

        @Override
        public void imprimirPressionado() {
                // The invoice is mandatory; without it the where clause would cover every
                // non-cancelled invoice of the branch, so the method stops here and turns the
                // print button back on.
                if (Funcoes.textoVazio(getFiltroComPesquisa(FILTRO_FATURA))) {
                        Funcoes.mensagem(this, "O código da fatura deve ser informado", Funcoes.MENSAGEM_ERRO);
                        habilitaBotaoImprimir(true);
                        return;
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                System.gc();

                ResultSet rs;
                // Two statements: st runs the main query and later the layout lookup, while st2
                // runs the per-row counts, because running another query on st would close the
                // result set still being iterated.
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                try {
                        StringBuilder buf = new StringBuilder();
                        // Per group, quantidadeExames counts the billed exam rows and the three
                        // sums add the exam, CH and material totals of faturaexamerequisicao.
                        buf.append("select count(a.exa_codigo) as quantidadeExames, ");
                        buf.append("sum(a.fer_total) as valorExame, ");
                        buf.append("sum(a.fer_totalch) as valorCH, ");
                        buf.append("sum(a.fer_totalmateriais) as valorMaterial, ");
                        buf.append("d.con_fantasia as fantasiaConvenio, ");
                        buf.append("d.con_codigo as codigoConvenio, ");
                        buf.append("d.con_razao as razaoSocialConvenio, ");
                        buf.append("fat.fat_dtinicio as dataInicialFatura, ");
                        buf.append("fat.fat_dtfim as dataFinalFatura, ");
                        buf.append("fat.fat_dtemis as dataEmissaoFatura, ");
                        buf.append("fat.fat_dtvenc as dataVencimentoFatura, ");
                        buf.append("fat.fat_dtconferencia as dataConferenciaFatura, ");

                        buf.append("des.des_codigo as codigoDestino, ");
                        buf.append("des.des_descricao as descricaoDestino, ");

                        buf.append("c.exa_codigo as codigoExame, ");
                        buf.append("c.exa_descricao as descricaoExame, ");

                        buf.append("a.mco_codfilho as codigoMaterialColetado, ");
                        buf.append("m.mco_descricao as descricaoMaterialColetado, ");
                        buf.append("m.mco_abreviatura as abreviaturaMaterialColetado, ");
                        // The query returns an empty codigoAMB; the grid value is computed per row
                        // below by ExameUtil.getCodigoAMB.
                        buf.append("'' as codigoAMB, ");
                        // Selected and grouped on, so one exam under two methodologies yields two
                        // rows; it feeds the AMB lookup and the requisition count but is not in
                        // campos.
                        buf.append(" exr.met_codigo as codigoMetodologia, ");

                        buf.append("filial.fil_codigo as codigoFilial, ");
                        buf.append("filial.fil_descricao as descricaoFilial, ");
                        buf.append("filial.fil_cnpj as cnpjFilial, ");
                        buf.append("filial.fil_endereco as enderecoFilial, ");
                        buf.append("filial.fil_complemento as complementoFilial, ");
                        buf.append("filial.fil_cep as cepFilial, ");
                        buf.append("filial.fil_fone as foneFilial, ");
                        buf.append("filial.fil_fax as faxFilial, ");
                        buf.append("filial.fil_razaosocial as razaoSocialFilial, ");
                        buf.append("filial.fil_cnes as CNESFilial, ");

                        buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, ");
                        buf.append("cidadefilial.cid_nome as descricaoCidadeFilial, ");
                        buf.append("cidadefilial.cid_uf as estadoCidadeFilial,");

                        buf.append("bairrofilial.bai_codigo as codigoBairroFilial, ");
                        buf.append("bairrofilial.bai_descricao as descricaoBairroFilial ");

                        buf.append(   "from faturaexamerequisicao a ");
                        // These inner joins keep a billed exam only when its invoice requisition,
                        // the invoice, the exam (matched by exa_codfilho) and the examerequisicao
                        // row (matched by exa_codigo and mco_codigo) all exist.
                        buf.append(   "join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.fil_kodigo = b.fil_kodigo and a.fat_codigo = b.fat_codigo and a.req_codigo = b.req_codigo ");
                        buf.append(   "join fatura fat on b.fil_codigo = fat.fil_codigo and b.fat_codigo = fat.fat_codigo ");
                        buf.append(   "join exames c on a.fil_kodigo = c.fil_codigo and a.exa_codfilho = c.exa_codigo ");
                        buf.append( " join examerequisicao exr on a.fil_kodigo = exr.fil_codigo and a.req_codigo = exr.req_codigo and a.exa_codigo = exr.exa_codigo and a.mco_codigo = exr.mco_codigo ");
                        // Requisition and destination are left joined, so exams whose requisition
                        // has no destination still appear, grouped under a null codigoDestino.
                        buf.append(   "left join requisicao req on a.fil_kodigo = req.fil_codigo and b.req_codigo = req.req_codigo ");
                        buf.append(   "left join destino des on b.fil_kodigo = des.fil_codigo and req.des_codigo = des.des_codigo	");
                        buf.append(   "left join convenios d on fat.fil_codigo = d.fil_codigo and fat.con_codigo = d.con_codigo ");
                        buf.append(   "left join materialcoleta m on a.fil_kodigo = m.fil_codigo and a.mco_codfilho = m.mco_codigo ");
                        buf.append(   "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
                        // The where clause is built separately so its text can also be passed to
                        // quantidadeRequisicoesPorConvenio.
                        StringBuilder bufWhere = new StringBuilder();
                        bufWhere.append("where a.fil_codigo = ");
                        // The default branch is appended without quotes.
                        bufWhere.append(Variaveis.filialPadrao);
                        // Cancelled invoices never enter the report.
                        bufWhere.append(" and fat.fat_datacancelamento is null ");
                        if (!Funcoes.textoVazio(getFiltroComPesquisa(FILTRO_FATURA))) {
                                bufWhere.append(" and fat.fat_codigo = '");
                                // Single quotes are doubled so the code stays inside the SQL
                                // literal, e.g. O'1 becomes 'O''1'.
                                bufWhere.append(getFiltroComPesquisa(FILTRO_FATURA).replace("'", "''"));
                                bufWhere.append("'");
                        }
                        buf.append(bufWhere.toString());
                        // Every non-aggregated selected column must also be listed here, or
                        // standard SQL grouping rejects the query.
                        buf.append(" group by filial.fil_codigo, ");
                        buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                        buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
                        buf.append("filial.fil_fax, filial.fil_razaosocial, des.des_codigo, des.des_descricao, cidadefilial.cid_codigo, ");
                        buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
                        buf.append("bairrofilial.bai_descricao, filial.fil_cnes, fat.fat_dtinicio, fat.fat_dtfim,");
                        buf.append("d.con_fantasia, d.con_codigo, d.con_razao, fat.fat_dtemis, fat.fat_dtvenc, fat.fat_dtconferencia, ");
                        buf.append("c.exa_codigo, c.exa_descricao, a.mco_codfilho, m.mco_descricao, m.mco_abreviatura, a.fil_codigo, exr.met_codigo ");
                        // Destination is always the first key so each destination's rows stay
                        // together; the second key follows the Ordem combo.
                        buf.append("order by des.des_codigo, ");

                        if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                                buf.append("c.exa_descricao ");
                        } else {
                                buf.append("c.exa_codigo ");
                        }
                        rs = Conexao.executeQuery(st, buf.toString());
                        System.gc();
                        // This call both tests for data and moves to the first row, hence the
                        // do-while, which processes that row before calling next again.
                        if (rs.next()) {
                                ModeloGridTable modelo = new ModeloGridTable(campos);
                                do {
                                        Object[] o = new Object[campos.length];
                                        for (int i = 0; i < campos.length; i++) {
                                                if (campos[i].equals("quantidadeRequisicoes")) {
                                                        // One count query runs on st2 for every result row,
                                                        // so a report of N rows issues N extra queries; they
                                                        // receive that row's exam, material, destination and
                                                        // methodology.
                                                        o[i] = quantidadeRequisicoesPorConvenio(st2, bufWhere.toString(),
                                                        rs.getString("codigoExame"),
                                                        rs.getString("codigoMaterialColetado"),
                                                        rs.getString("codigoDestino"),
                                                        rs.getString("codigoMetodologia"));
                                                } 
                                                else if (campos[i].equals("codigoAMB")) {
                                                        // JDBC getInt returns 0 for SQL NULL, so a row with
                                                        // no health plan (left join) passes convenio 0 to
                                                        // the lookup.
                                                        o[i] = ExameUtil.getCodigoAMB(rs.getString("codigoFilial"),
                                                        rs.getString("codigoExame"), 
                                                        rs.getInt("codigoMaterialColetado"),
                                                        rs.getInt("codigoConvenio"),
                                                        rs.getInt("codigoMetodologia"));
                                                }
                                                else {
                                                        o[i] = rs.getObject(campos[i]);
                                                }
                                        }

                                        modelo.addLine(o);
                                } while (rs.next());
                                // Column indexes used by the in-memory re-sorts below.
                                int codigoDestino = modelo.findColumn("codigoDestino");
                                int codigoFilial = modelo.findColumn("codigoFilial");
                                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                                 int colunaAMB = modelo.findColumn("codigoAMB");
                                 if (colunaAMB > -1 || codigoDestino > -1 || codigoFilial > -1) {
                                    // Sorts are applied with the least significant key first and
                                    // destination last; for "Código AMB" that means branch, then
                                    // AMB code, then destination.
                                    modelo.ordenarColuna(codigoFilial, 1, false);
                                    modelo.ordenarColuna(colunaAMB, 1, false);
                                    modelo.ordenarColuna(codigoDestino, 1, false);
                                 }
                                }
                                else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                                 int colunaExa = modelo.findColumn("quantidadeExames");
                                 if (colunaExa > -1 && codigoDestino > -1 && codigoFilial > -1) {
                                    // Same sequence for "Qtde Exames": branch, then exam count,
                                    // then destination.
                                    modelo.ordenarColuna(codigoFilial, 1, false);
                                    modelo.ordenarColuna(colunaExa, 1, false);
                                    modelo.ordenarColuna(codigoDestino, 1, false);                         
                                 }
                                }
                                // The builder is reused to fetch the stored layout of this report
                                // by its access module code.
                                buf.delete(0, buf.length());
                                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                                // The code is appended as a number: "0870102400" parses to
                                // 870102400, so the leading zero never reaches the SQL.
                                buf.append(getModuloAcesso());
                                // Reusing st closes the main result set, which is harmless here
                                // because every row is already in the model.
                                rs = Conexao.executeQuery(st, buf.toString());
                                if (rs.next()) {
                                        // The target printer comes from the local parameter
                                        // "impressoraRelatorio"; output opens as a half-size
                                        // preview inside panelCentro.
                                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                                        gerador.setPai(panelCentro);
                                        gerador.setPreVisualizar(true);
                                        gerador.setZoomPreVisualizar(0.5f);
                                        // When the preview closes, the panel is cleared and
                                        // printing is enabled again; this is the only place that
                                        // happens after a successful preview.
                                        gerador.setAcaoFechar(new Runnable() {
                                                @Override
                                                public void run() {
                                                        panelCentro.removeAll();
                                                        panelCentro.repaint();
                                                        habilitaBotaoImprimir(true);
                                                }
                                        });
                                        
                                        // The sort option and invoice code are passed under the
                                        // filter keys so the layout can show them.
                                        Map<String, Object> parametros = new HashMap<>();
                                        parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                                        buf.delete(0, buf.length());
                                        buf.append(getFiltroComPesquisa(FILTRO_FATURA));
                                        parametros.put(FILTRO_FATURA, buf.toString());
                                        gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                                        panelCentro.revalidate();
                                } else {
                                        // Without a stored layout nothing is shown and no message
                                        // appears; only the print button is restored.
                                        habilitaBotaoImprimir(true);
                                }
                        } else {
                                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                                habilitaBotaoImprimir(true);
                        }
                        // Closes whichever result set st produced last: the layout one, or the
                        // main one when it was empty.
                        rs.close();
                } catch (Exception ex) {
                        // Any exception, from either query or the AMB lookup, aborts the whole
                        // report, shows the message and stack trace, and re-enables printing.
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioBPA");
                        habilitaBotaoImprimir(true);
                }
                // Both statements are closed after the try/catch, whether the report succeeded or
                // failed.
                Conexao.fecharStatement(st);
                Conexao.fecharStatement(st2);
                System.gc();
                setCursor(Cursor.getDefaultCursor());
        }

        /**
         * Counts the invoice requisition rows of the chosen invoice that match one grid row; each
         * criterion is added only when its value is non-empty, so an empty value widens the count
         * instead of matching empty fields. The count is taken over joined rows, so a requisition
         * with several matching exam rows in faturaexamerequisicao is counted once per row.
         */
        private int quantidadeRequisicoesPorConvenio(Statement st, String filtro,
        String exame, String material, String destino, String codigoMetodologia) throws Exception {
                StringBuilder buf = new StringBuilder();
                buf.append("select count(b.req_codigo) as quantidadeRequisicoes ");
                buf.append(   "from faturarequisicao b ");
                buf.append(   "join faturaexamerequisicao c on b.fil_codigo = c.fil_codigo and b.fil_kodigo = c.fil_kodigo and b.fat_codigo = c.fat_codigo and b.req_codigo = c.req_codigo ");
                buf.append(   "join fatura fat on b.fil_codigo = fat.fil_codigo and b.fat_codigo = fat.fat_codigo ");
                // These joins are inner, unlike the main query's, so requisitions without a
                // destination are never counted.
                buf.append(   "join requisicao req on b.fil_kodigo = req.fil_codigo and b.req_codigo = req.req_codigo ");
                buf.append(   "join destino des on b.fil_kodigo = des.fil_codigo and req.des_codigo = des.des_codigo ");
                // examerequisicao is joined only when a methodology is given, since only the
                // met_codigo condition below uses it.
                if (!Funcoes.textoVazio(codigoMetodologia)) {
                    buf.append(" left join examerequisicao exr on c.fil_kodigo = exr.fil_codigo and c.req_codigo = exr.req_codigo and c.exa_codfilho = exr.exa_codigo and c.mco_codfilho = exr.mco_codigo ");
                }
                buf.append("where b.fil_codigo = ");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and fat.fat_datacancelamento is null ");               
                if (!Funcoes.textoVazio(getFiltroData(FILTRO_FATURA))) {
                        buf.append(" and fat.fat_codigo = '");
                        buf.append(getFiltroData(FILTRO_FATURA).replace("'", "''"));
                        buf.append("'");
                }
                if (!Funcoes.textoVazio(exame)) {
                        buf.append(" and c.exa_codfilho = '").append(exame.replace("'", "''")).append("'");
                }
                if (!Funcoes.textoVazio(material)) {
                        // Material and methodology codes are appended without quotes.
                        buf.append(" and c.mco_codfilho = ").append(material);
                }
                if (!Funcoes.textoVazio(destino)) {
                        buf.append(" and des.des_codigo= '").append(destino.replace("'", "''")).append("'");
                }
                if (!Funcoes.textoVazio(codigoMetodologia)) {
                        buf.append(" and exr.met_codigo = ").append(codigoMetodologia);
                }
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                int retorno = 0;
                // A count query returns a single row; 0 stays only if the query yields none.
                if (rs.next()) {
                        retorno = rs.getInt("quantidadeRequisicoes");
                }
                return retorno;
        }

        /**
         * Access module code, also used as rel_codigo of the stored layout; it parses to
         * 870102400.
         */
        public static long getModuloAcesso() {
                return Long.parseLong("0870102400");
        }

        /**
         * Configuration module code; it parses to 870102401.
         */
        public static long getModuloConfigurar() {
                return Long.parseLong("0870102401");
        }
}
