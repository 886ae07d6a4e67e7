/*
 * Builds a stock movement report for materials over a date range, with the print action of this
 * filter screen running the whole pipeline. imprimirPressionado builds one SQL query over the
 * material, unit, type and branch tables, and adds whole-material balance joins when no stock cell
 * is selected. It copies each row into a ModeloGridTable keyed by the names in camposRelatorio,
 * then fills or overwrites the balance, cost and movement columns of each row through the private
 * helper queries on a second statement. Rows can be dropped by the stock-only and movement-only
 * filters. The layout XML stored under the access module code then drives a preview in
 * panelCentro.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class RelatorioMovimentoEstoque extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Filter keys passed to the base frame's add and get calls; the same strings reappear as
     * literal keys of the report variable map built before the preview.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_CELULA = "filtroCelula";
    private static final String FILTRO_MATERIAL = "filtroMaterial";
    private static final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
    private static final String FILTRO_ORDENACAO = "filtroOrdenacao";
    private static final String FILTRO_SOMENTE_ESTOQUE = "filtroSomenteEstoque";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_SOMENTE_COM_MOVIMENTO = "filtroSomenteComMovimento";
    private static final String FILTRO_MATERIAL_INATIVO = "filtroMaterialInativo";
    /**
     * Parallel arrays: the combo shows camposOrdenacao, and its selected index picks the ORDER BY
     * column from camposOrdenacaoBanco at the same position. For example, index 3, "Desc. Tipo",
     * orders by tpm.tpm_descricao after the branch code. Both arrays must keep the same length and
     * order.
     */
    private static final String[] camposOrdenacao      = {"Código"               , "Descrição"               , "Cód. Tipo"               , "Desc. Tipo"};
    private static final String[] camposOrdenacaoBanco = {"a.mat_codigo"         , "a.mat_descricao"         , "tpm.tpm_codigo"          , "tpm.tpm_descricao"};
    /**
     * Stock columns of the model. Only the balance and date names come from the SQL, and only
     * without a cell selection; entradasEstoque through valorUnitarioCmc are left empty by the row
     * copy and written afterwards from the helper queries.
     */
    private static final String[] camposEstoque = new String[] {"saldoEstoqueInicial", "saldoEstoqueInicialNaoConciliado", "dataSaldoEstoqueInicial", "saldoEstoqueFinal", "dataSaldoEstoqueFinal", "saldoEstoqueFinalNaoConciliado", "entradasEstoque", "saidasEstoque", "valorPepsFinal", "valorUepsFinal", "valorCmcFinal", "valorUnitarioCmc"};
    /**
     * Material columns; each name has to match an alias in the main SELECT because the row copy
     * reads them by name with rs.getObject.
     */
    private static final String[] camposMaterial = new String[] {"materialInativo", "codigoMaterial", "descricaoMaterial", "valorUnitarioMaterial", "valorUltimaCompraMaterial", "dataUltimaCompraMaterial", "quantidadeUltimaCompraMaterial", "pontoReposicaoMaterial", "dataUltimaEntregaMaterial", "marcaMaterial", "modeloMaterial", "reposicaoAutomaticaMaterial", "codigoUsuarioMaterial", "imobilizadoMaterial", "solicitarPatrimonioMaterial", "fichaTecnicaMaterial", "ipiUltimaCompraMaterial", "freteUltimaCompraMaterial", "calculoRateioFreteUltimaCompra"};
    private static final String[] camposUnidadeMedida = new String[] {"codigoUnidadeMedida", "descricaoUnidadeMedida"};
    private static final String[] camposTipoMaterial = new String[] {"codigoTipoMaterial", "descricaoTipoMaterial"};
    /**
     * Full column list, set once in the constructor from five arrays in a fixed order: branch,
     * stock, material, unit of measure, material type. It names the model columns and the fields
     * offered to the report configurator.
     */
    private String[] camposRelatorio = null;

    public RelatorioMovimentoEstoque() {
        super();
        montaBarraDescricao("Relatório de Movimentação de Estoque", "Movimentação de estoque dos materiais no período", "relatorios/rel_estoque_almoxarifado_movimentacao.jpg");
        // Registers this frame as its own print listener, so the print request reaches
        // imprimirPressionado.
        adicionaRelatorioListener(this);
        // The branch picker is given no branch condition, while the cell, material and type
        // pickers are restricted to the default branch by their "fil_codigo = " fragments.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta",  "", 1, new String[] {"fil_codigo", "fil_descricao"}, new String[] {"Código","Descrição"}, new int[] { 70, 0 });
        adicionaItemFiltro(FILTRO_CELULA, "Célula Estoque", "celulaestoque" ,"fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"cel_codigo", "cel_descricao", "cel_inativa", "cel_padrao"}, new String[] {"Código","Descrição","Inativa?","Padrão?"}, new int[] { 60, 0, 60, 60});
        adicionaItemFiltro(FILTRO_MATERIAL, "Material","material", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "mat_codigo", "mat_descricao"}, new String[] {"Código","Descrição"}, new int[] { 70, 0 });
        adicionaItemFiltro(FILTRO_TIPO_MATERIAL, "Tipo Material", "tipomaterial", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "tpm_codigo", "tpm_descricao" }, new String[] {"Código","Descrição"}, new int[] {70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");
        adicionaFiltroCombo(FILTRO_ORDENACAO, "Ordem:", camposOrdenacao, 0);
        adicionaFiltroCheck(FILTRO_SOMENTE_ESTOQUE, "Somente em estoque", false);
        adicionaFiltroCheck(FILTRO_SOMENTE_COM_MOVIMENTO, "Somente com movimento", false);
        adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Mostrar material inativo", false);
        // Access and configuration codes come from the static getters; the same two calls are
        // repeated at the start of each print.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // Concatenation order fixes the column order: branch fields, then stock, material, unit of
        // measure and material type.
        camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposEstoque);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposMaterial);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposUnidadeMedida);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposTipoMaterial);
        setCamposConfigurador(camposRelatorio);
    }

    @Override
    public void imprimirPressionado() {
        // A start date is required. Without it the user is warned, the print button is re-enabled
        // so another attempt can be made, and no query runs.
        if (getFiltroData(FILTRO_DATA_INICIAL) == null || Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
            Funcoes.mensagem(this, "É necessário informar uma data inicial.", JOptionPane.WARNING_MESSAGE);
            habilitaBotaoImprimir(true);
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Statement st = Conexao.getStatement();
        Statement st2 = null;
        // Selected cell codes from column 0 of the cell picker. With none, whole-material balances
        // from saldoestoque are used; otherwise per-cell balances come from the helper methods.
        String[] celula = getSelecionadosFiltro(FILTRO_CELULA, 0);

        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());

        try {

            StringBuilder buf = new StringBuilder();
            // With cells selected, the SELECT list starts directly at the material columns: the
            // six balance and date columns are absent and are skipped in the row copy further
            // down.
            if (celula != null && celula.length!=0) {

                buf.append(" select ");

            } else {
                
                // With a start date, the opening balance is the sdeini row, the latest
                // whole-material balance dated before the start; COALESCE gives 0 when there is
                // none.
                if(!getFiltroData(FILTRO_DATA_INICIAL).isEmpty()){

                    buf.append(" select COALESCE(sdeini.sde_saldo, 0) as saldoEstoqueInicial, ");
                    buf.append("        0 as saldoEstoqueInicialNaoConciliado, ");
                    buf.append("        sdeini.sde_data as dataSaldoEstoqueInicial, ");

                } else{

                    // Without a start date the opening balance is fixed at 0.
                    buf.append(" select 0 as saldoEstoqueInicial, ");
                    buf.append("        0 as saldoEstoqueInicialNaoConciliado, ");
                    buf.append("        cast(sdeini.sde_data as date) - interval '1 day' as dataSaldoEstoqueInicial, ");

                }
                
                // The closing balance falls back to the opening balance and then to 0. Example: a
                // balance of 40 on 20/05 and none in 01/06–30/06 leaves sdefin empty, so
                // saldoEstoqueFinal is 40.
                buf.append("        COALESCE(sdefin.sde_saldo, sdeini.sde_saldo, 0) as saldoEstoqueFinal, ");
                buf.append("        0 as saldoEstoqueFinalNaoConciliado, ");
                buf.append("        COALESCE(sdefin.sde_data, cast(sdeini.sde_data as date) - interval '1 day') as dataSaldoEstoqueFinal, ");
            }
            
            buf.append("        a.fil_codigo, ");
            buf.append("        a.mat_codigo as codigoMaterial, ");
            buf.append("        a.mat_descricao as descricaoMaterial, ");
            buf.append("        a.mat_valorunit as valorUnitarioMaterial, ");
            buf.append("        a.mat_valorultcompra as valorUltimaCompraMaterial, ");
            buf.append("        a.mat_dataultcompra as dataUltimaCompraMaterial, ");
            buf.append("        a.mat_qtdeultcompra as quantidadeUltimaCompraMaterial, ");
            buf.append("        a.mat_ptoreposicao as pontoReposicaoMaterial, ");
            buf.append("        a.mat_dataultentrega as dataUltimaEntregaMaterial, ");
            buf.append("        a.mat_marca as marcaMaterial, ");
            buf.append("        a.mat_modelo as modeloMaterial, ");
            buf.append("        a.mat_reposicaoautomatica as reposicaoAutomaticaMaterial, ");
            buf.append("\t\t\t\ta.usr_codigo as codigoUsuarioMaterial, ");
            buf.append("\t\t\t\ta.mat_imobilizado as imobilizadoMaterial, ");
            buf.append("\t\t\t\ta.mat_solicitarpatrimonio as solicitarPatrimonioMaterial, ");
            buf.append("\t\t\t\ta.mat_fichatecnica as fichaTecnicaMaterial, ");
            buf.append("\t\t\t\ta.mat_inativo  as materialInativo, ");
            buf.append("\t\t\t\ta.mat_freteultcompra  as freteUltimaCompraMaterial, ");
            buf.append("\t\t\t\ta.mat_ipiultcompra  as ipiUltimaCompraMaterial, ");
            buf.append("        COALESCE(a.mat_calcrateiofreteultcompra, 0) as calculoRateioFreteUltimaCompra, ");
            buf.append("\t\t\t\tunm.unm_codigo as codigoUnidadeMedida, ");
            buf.append("\t\t\t\tunm.unm_descricao as descricaoUnidadeMedida, ");
            buf.append("\t\t\t\ttpm.tpm_codigo as codigoTipoMaterial, ");
            buf.append("\t\t\t\ttpm.tpm_descricao as descricaoTipoMaterial ");
            buf.append(", ");
            // Branch header columns joined through filiais_postocoleta, cidades and bairro.
            // codigoFilial is read back from each row to drive the helper queries, so it has to
            // stay in this list.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("  from material a ");
            // The whole-material balance joins are added only without a cell selection; with
            // cells, the balances are computed for each row instead.
            if (celula == null || celula.length==0) {
                buf.append("  left join saldoestoque sdefin on (a.fil_codigo = sdefin.fil_codigo and a.mat_codigo = sdefin.mat_codigo ");
                if (celula == null || celula.length==0) {
                    // sdefin is the balance row whose date is the latest inside the period (each
                    // bound added only when filled) and also the latest up to the end date. When
                    // the period holds a balance row, both subqueries return the same date; when
                    // it holds none, the first MAX is NULL and no sdefin row joins.
                    buf.append(" and (sdefin.sde_data = (select MAX(sde_data) ");
                    buf.append("                           from saldoestoque ");
                    buf.append("                          where fil_codigo = a.fil_codigo ");
                    buf.append("                            and mat_codigo = a.mat_codigo ");
                    if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty()) {
                        buf.append("                            and sde_data >= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append("' ");
                    }
                    if (!getFiltroData(FILTRO_DATA_FINAL).isEmpty()) {
                        buf.append("                            and sde_data <= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append("' ");
                    }
                    buf.append("                        ) ");
                    buf.append("      or sdefin.sde_data IS NULL) ");
                    buf.append(" and (sdefin.sde_data = (select MAX(sde_data) ");
                    buf.append("                           from saldoestoque ");
                    buf.append("                          where fil_codigo = a.fil_codigo ");
                    buf.append("                            and mat_codigo = a.mat_codigo ");
                    if (!getFiltroData(FILTRO_DATA_FINAL).isEmpty()) {
                        buf.append("                            and sde_data <= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append("' ");
                    }
                    buf.append("                        ) ");
                    buf.append("      or sdefin.sde_data IS NULL) ");
                }
                buf.append(") ");
                // sdeini is the latest balance strictly before the start date, used as the opening
                // balance and as the closing fallback. Example: balances on 20/05 and 29/05 with a
                // start of 01/06 join the 29/05 row.
                buf.append("  left join saldoestoque sdeini on (a.fil_codigo = sdeini.fil_codigo and a.mat_codigo = sdeini.mat_codigo ");
                buf.append(" and (sdeini.sde_data = (select MAX(sde_data) ");
                buf.append("                           from saldoestoque ");
                buf.append("                          where fil_codigo = a.fil_codigo ");
                buf.append("                            and mat_codigo = a.mat_codigo ");
                if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty()) {
                    buf.append("                            and sde_data < '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append("' ");
                }
                buf.append("                        )");
                buf.append("      or sdeini.sde_data IS NULL) ");
                buf.append(") ");
            }
            // Unit of measure is a left join but material type is an inner join, so a material
            // without a matching type row is left out of the report.
            buf.append("  left join unidademedida unm on (a.fil_codigo = unm.fil_codigo and a.unm_codigo = unm.unm_codigo)");
            buf.append("  join tipomaterial tpm on (tpm.fil_codigo = a.fil_codigo and tpm.tpm_codigo = a.tpm_codigo)");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Branch restriction is the selected branch codes as an IN list, or the default branch
            // when none is selected. Example: selections 1 and 3 give "where a.fil_codigo in (1,
            // 3)".
            buf.append(" where a.fil_codigo ");
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais != null && filiais.length != 0) {
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append(filiais[i]);
                    if (i < filiais.length-1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            } else {
                buf.append(" = ").append(Variaveis.filialPadrao);
            }
            String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            // Material codes are appended unquoted, while the type codes below are wrapped in
            // single quotes; each list is added only when its picker returns a non-null array.
            if (material != null) {
                buf.append(" and a.mat_codigo in (");
                for (int i = 0; i < material.length; i++) {
                    buf.append(material[i]);
                    if (i < material.length-1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] tipoMaterial = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
            if (tipoMaterial != null) {
                buf.append(" and tpm.tpm_codigo in (");
                for (int i = 0; i < tipoMaterial.length; i++) {
                    buf.append("'");
                    buf.append(tipoMaterial[i]);
                    buf.append("'");
                    if (i < tipoMaterial.length-1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // With the inactive-material box unchecked, inactive materials are excluded; checked,
            // no condition is added.
            if(!getFiltroCheck(FILTRO_MATERIAL_INATIVO)) {
                buf.append(" and a.mat_inativo = false ");
            }
            // Rows are grouped by branch first, then by the column chosen in the ordering combo.
            buf.append(" order by a.fil_codigo, ");
            buf.append(camposOrdenacaoBanco[getFiltroComboIndice(FILTRO_ORDENACAO)]);
            // With any non-null cell array the text is rewritten: every "sde" becomes "ces" and
            // the table name becomes saldoestoquecelula, which sends any balance joins built above
            // to the per-cell table.
            if(celula != null){
                buf = new StringBuilder(buf.toString().replaceAll("sde","ces"));
                buf = new StringBuilder(buf.toString().replaceAll("saldoestoque", "saldoestoquecelula"));
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // An empty result goes straight to the no-data warning in the else branch.
            if (rs.next()) {
                // Model columns are the camposRelatorio names, and each value is placed with
                // findColumn, so the copy does not depend on the SELECT order.
                ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
                do {
                    Object[] o = new Object[camposRelatorio.length];
                    for(int i = 0; i < camposRelatorio.length; i++) {
                        // Columns filled later, and with cells selected also the six balance and
                        // date columns missing from the query, are left null here. Reading those
                        // six by name would ask the result set for a column the SELECT does not
                        // have.
                        if(camposRelatorio[i].equalsIgnoreCase("entradasEstoque") ||
                           camposRelatorio[i].equalsIgnoreCase("saidasEstoque") ||
                           camposRelatorio[i].equalsIgnoreCase("valorPepsFinal") ||
                           camposRelatorio[i].equalsIgnoreCase("valorUepsFinal") ||
                           camposRelatorio[i].equalsIgnoreCase("valorCmcFinal") ||
                           camposRelatorio[i].equalsIgnoreCase("valorUnitarioCmc")||
                           (celula != null &&
                           (camposRelatorio[i].equalsIgnoreCase("saldoEstoqueInicial") ||
                           camposRelatorio[i].equalsIgnoreCase("saldoEstoqueInicialNaoConciliado") ||
                           camposRelatorio[i].equalsIgnoreCase("saldoEstoqueFinal") ||
                           camposRelatorio[i].equalsIgnoreCase("saldoEstoqueFinalNaoConciliado")||
                           camposRelatorio[i].equalsIgnoreCase("dataSaldoEstoqueInicial")||
                           camposRelatorio[i].equalsIgnoreCase("dataSaldoEstoqueFinal")))) {
                            //Não faz nada...
                        } else {
                            if(camposRelatorio[i].equalsIgnoreCase("materialInativo")) {

                                // The boolean flag is shown as "Sim" or "Não"; getBoolean returns
                                // false for SQL NULL, so a null flag shows "Não".
                                o[modelo.findColumn(camposRelatorio[i])] = rs.getBoolean(camposRelatorio[i]) ? "Sim" : "Não";

                            } else {

                                o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);

                            }
                        }
                    }
                    modelo.addLine(o);
                }while (rs.next());
                // Helper queries run on st2, leaving st for the layout lookup after the data rows
                // are processed.
                st2 = Conexao.getStatement();
                // Second pass over the model: each row gets its cost values and movement totals,
                // or is removed. removeLine followed by i-- keeps the loop on the row that shifted
                // into position i. Example: removing row 1 of rows 0..2 moves row 2 to index 1; i
                // becomes 0, then 1 again.
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    // The two date columns are null when cells are selected, since the query does
                    // not supply them.
                    Integer filial = (Integer) modelo.getValueAt(i, modelo.findColumn("codigoFilial"));
                    Integer codigoMaterial = (Integer) modelo.getValueAt(i, modelo.findColumn("codigoMaterial"));
                    Date dataInicial = (Date) modelo.getValueAt(i, modelo.findColumn("dataSaldoEstoqueInicial"));
                    Date dataFinal = (Date) modelo.getValueAt(i, modelo.findColumn("dataSaldoEstoqueFinal"));
                    
                    try {
                        //Valores de PEPS, UEPS e CMC são os últimos lançados e não os do período.
                        SaldoFinal saldoFinal = getSaldoFinal(filial, codigoMaterial, getFiltroData(FILTRO_DATA_FINAL).isEmpty() ? null : Funcoes.stringToDate("dd/MM/yyyy", getFiltroData(FILTRO_DATA_FINAL)),celula, st2);
                        // The stock-only filter drops rows whose summed cell balance is exactly
                        // zero; a negative balance is kept.
                        if (getFiltroCheck(FILTRO_SOMENTE_ESTOQUE) && saldoFinal.quantidadeFinal.doubleValue() == 0) {
                            modelo.removeLine(i);
                            i--;
                        } else {
                            // Cell mode overwrites the balance columns that the row copy left
                            // null. The non-reconciled window ends today when no end date is
                            // given.
                            if (celula != null) {
                                modelo.setValueAt(saldoFinal.quantidadeFinal, i, modelo.findColumn("saldoEstoqueFinal"));
                                BigDecimal saldoFinalNaoConciliado = getSaldoFinalNaoConciliado(filial, codigoMaterial, Funcoes.stringToDate("dd/MM/yyyy",getFiltroData(FILTRO_DATA_INICIAL)), getFiltroData(FILTRO_DATA_FINAL).isEmpty() ? new Date() : Funcoes.stringToDate("dd/MM/yyyy", getFiltroData(FILTRO_DATA_FINAL)), celula, st2);
                                modelo.setValueAt(saldoFinalNaoConciliado == null ? BigDecimal.ZERO : saldoFinalNaoConciliado, i, modelo.findColumn("saldoEstoqueFinalNaoConciliado"));
                                // Opening balances come from the cells before the start date; NULL
                                // sums from helpers that match no rows become zero.
                                if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty()) {
                                    //Saldo das células antes do início do período.
                                    BigDecimal saldoInicial = getSaldoAnterior(filial, codigoMaterial, Funcoes.stringToDate("dd/MM/yyyy", getFiltroData(FILTRO_DATA_INICIAL)), celula, st2);
                                    modelo.setValueAt(saldoInicial == null ? BigDecimal.ZERO : saldoInicial, i, modelo.findColumn("saldoEstoqueInicial"));
                                    BigDecimal saldoInicialNaoConciliado = getSaldoAnteriorNaoConciliado(filial, codigoMaterial, Funcoes.stringToDate("dd/MM/yyyy", getFiltroData(FILTRO_DATA_INICIAL)), celula, st2);
                                    modelo.setValueAt(saldoInicialNaoConciliado == null ? BigDecimal.ZERO : saldoInicialNaoConciliado, i, modelo.findColumn("saldoEstoqueInicialNaoConciliado"));
                                }else{
                                    modelo.setValueAt(BigDecimal.ZERO, i, modelo.findColumn("saldoEstoqueInicial"));
                                    modelo.setValueAt(BigDecimal.ZERO, i, modelo.findColumn("saldoEstoqueInicialNaoConciliado"));
                                }
                            }
                            // Unit CMC is total CMC divided by quantity, rounded with the
                            // configured mode; for example, 150.00 over 12 units gives 12.50. A
                            // zero or negative quantity writes zero, which also avoids dividing by
                            // zero.
                            if (saldoFinal.quantidadeFinal.compareTo(BigDecimal.ZERO)>0) {
                                modelo.setValueAt(saldoFinal.valorCmc.divide(saldoFinal.quantidadeFinal, ParametrosGerais.getArredondamentoPrecoExame()),i, modelo.findColumn("valorUnitarioCmc"));
                            } else {
                                modelo.setValueAt(BigDecimal.ZERO, i, modelo.findColumn("valorUnitarioCmc"));
                            }
                            // PEPS, UEPS and CMC are the summed cell totals from getSaldoFinal, in
                            // both the cell and the non-cell mode.
                            modelo.setValueAt(saldoFinal.valorPeps,i, modelo.findColumn("valorPepsFinal"));
                            modelo.setValueAt(saldoFinal.valorUeps,i, modelo.findColumn("valorUepsFinal"));
                            modelo.setValueAt(saldoFinal.valorCmc,i, modelo.findColumn("valorCmcFinal"));
                            BigDecimal[] valores = null;
                            // Movement totals cover all cells without a selection, or only the
                            // selected cells. Both helpers return {entries, exits}, with COALESCE
                            // turning empty sums into 0.
                            if (celula == null) {
                                valores = getValorMovimento(filial, codigoMaterial, getFiltroData(FILTRO_DATA_INICIAL).isEmpty() ? null : Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATA_INICIAL)), getFiltroData(FILTRO_DATA_FINAL).isEmpty() ? null : Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATA_FINAL)), st2);
                            } else {
                                valores = getValorMovimentoCelula(filial, codigoMaterial,  getFiltroData(FILTRO_DATA_INICIAL).isEmpty() ? null :  Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATA_INICIAL)), getFiltroData(FILTRO_DATA_FINAL).isEmpty() ? null : Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATA_FINAL)), celula, st2);
                            }
                            modelo.setValueAt(valores[0],i, modelo.findColumn("entradasEstoque"));
                            modelo.setValueAt(valores[1],i, modelo.findColumn("saidasEstoque"));
                            // The movement-only filter removes rows with no entries and no exits
                            // in the period.
                            if (getFiltroCheck(FILTRO_SOMENTE_COM_MOVIMENTO) && valores[0].doubleValue() == 0 && valores[1].doubleValue() == 0) {
                                modelo.removeLine(i);
                                i--;
                            }
                        }
                    } catch (Exception ex) {
                        modelo.setValueAt(BigDecimal.ZERO,i, modelo.findColumn("entradasEstoque"));
                        modelo.setValueAt(BigDecimal.ZERO,i, modelo.findColumn("saidasEstoque"));
                        modelo.setValueAt(BigDecimal.ZERO, i, modelo.findColumn("saldoEstoqueInicial"));
                        modelo.setValueAt(BigDecimal.ZERO, i, modelo.findColumn("saldoEstoqueInicialNaoConciliado"));
                        modelo.setValueAt(BigDecimal.ZERO, i, modelo.findColumn("saldoEstoqueFinal"));
                        modelo.setValueAt(BigDecimal.ZERO, i, modelo.findColumn("saldoEstoqueFinalNaoConciliado"));
                        modelo.setValueAt(BigDecimal.ZERO,i, modelo.findColumn("valorPepsFinal"));
                        modelo.setValueAt(BigDecimal.ZERO,i, modelo.findColumn("valorUepsFinal"));
                        modelo.setValueAt(BigDecimal.ZERO,i, modelo.findColumn("valorCmcFinal"));
                        modelo.setValueAt(BigDecimal.ZERO,i, modelo.findColumn("valorUnitarioCmc"));
                    }
                }

                // All rows may have been filtered out. This return skips the cursor reset at the
                // end of the method, so the cursor is reset here; the finally block still closes
                // st.
                if (modelo.getRowCount() == 0) {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoImprimir(true);
                    this.setCursor(Cursor.getDefaultCursor());
                    return;
                }

                // The query buffer is reused for the layout lookup: the report XML stored under
                // the access module code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                // The data result set is closed before st runs the next query.
                rs.close();
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The preview opens inside panelCentro at zoom 1.0, on the printer named by
                    // the local parameter impressoraRelatorio; closing it clears the panel and
                    // re-enables printing.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0f);
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Filter values are passed to the layout as report variables: check boxes as
                    // "Sim"/"Não", dates as the entered text, and code selections as
                    // comma-separated lists that stay empty when nothing is selected.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put("filtroSomenteEstoque", getFiltroCheck(FILTRO_SOMENTE_ESTOQUE) ? "Sim" : "Não");
                    var.put("filtroOrdenacao", getFiltroCombo(FILTRO_ORDENACAO));
                    var.put("filtroDataInicial", getFiltroData(FILTRO_DATA_INICIAL));
                    var.put("filtroDataFinal", getFiltroData(FILTRO_DATA_FINAL));
                    var.put("filtroSomenteComMovimento", getFiltroCheck(FILTRO_SOMENTE_COM_MOVIMENTO) ? "Sim" : "Não");
                    var.put("filtroMaterialInativo", getFiltroCheck(FILTRO_MATERIAL_INATIVO) ? "Sim" : "Não");
                    buf.delete(0, buf.length());
                    // buf is cleared before each list, so each variable holds only its own codes.
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length-1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put("filtroFilial", buf.toString());
                    buf.delete(0, buf.length());
                    if (material != null) {
                        for (int i = 0; i < material.length; i++) {
                            buf.append(material[i]);
                            if (i < material.length-1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put("filtroMaterial", buf.toString());
                    buf.delete(0, buf.length());
                    if (celula != null) {
                        for (int i = 0; i < celula.length; i++) {
                            buf.append(celula[i]);
                            if (i < celula.length-1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put("filtroCelula", buf.toString());
                    buf.delete(0, buf.length());
                    if (tipoMaterial != null) {
                        for (int i = 0; i < tipoMaterial.length; i++) {
                            buf.append(tipoMaterial[i]);
                            if (i < tipoMaterial.length-1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put("filtroTipoMaterial", buf.toString());
                    // The report is built from the filled model and variables, with decimal places
                    // and rounding from the general parameters, then configured by the stored XML
                    // before the generator runs it.
                    Relatorio rel = new Relatorio(modelo, var, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    rel.setConfiguracao(rs.getString("rel_xml"));
                    gerador.executar(rel);
                    panelCentro.revalidate();
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // Any failure while building or running the report is shown through ErrorLogger, and
            // printing is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            // st is closed on every exit from the try block, including the early no-data return
            // inside it.
            Conexao.fecharStatement(st);
        }

        // Reached after normal completion or a caught exception.
        this.setCursor(Cursor.getDefaultCursor());

    }

    /**
     * The string parses to the long 801000600, dropping the leading zero; this value is the access
     * module and the rel_codigo of the stored layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0801000600"); //Relatório de Movimentação de Estoque
    }

    /**
     * Parses to 801000601, the configuration module code.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0801000601"); //Configuração do Relatório de Movimentação de Estoque
    }

    /**
     * Sums the quantities of entry ('E') and exit ('S') postings with situation 'O' and no
     * cancellation. The posting timestamp, truncated to the day, is compared against inclusive
     * bounds, and a null bound is left out. Example: postings E 10, S 3 and E 5 inside the period
     * return {15, 3}.
     */
    private BigDecimal[] getValorMovimento(Integer filial, Integer codigoMaterial, Date dataInicial, Date dataFinal, Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" select COALESCE(SUM(CASE WHEN lce.lce_tipo = '").append("E").append("' THEN lce.lce_quantidade ELSE 0 END), 0) as entradas, ");
        buf.append("        COALESCE(SUM(CASE WHEN lce.lce_tipo = '").append("S").append("' THEN lce.lce_quantidade ELSE 0 END), 0) as saidas ");
        buf.append("   from lanctoestoque lce ");
        buf.append("  where lce.fil_codigo = ").append(filial);
        buf.append("    and lce.mat_codigo = ").append(codigoMaterial);
        buf.append("    and lce.lce_situacao = '").append("O").append("' ");
        buf.append("    and lce.lce_datahoracancelamento is null ");
        if (dataInicial != null) {
            buf.append("    and date_trunc('day', lce.lce_datahora) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
        }
        if (dataFinal != null) {
            buf.append("    and date_trunc('day', lce.lce_datahora) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
        }
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        // An aggregate without GROUP BY returns one row, so a row is present even when no posting
        // matches, and COALESCE makes both values 0.
        if (rs.next()) {
            return new BigDecimal[]{rs.getBigDecimal("entradas"), rs.getBigDecimal("saidas")};
        }
        return null;
    }

    /**
     * Same totals as getValorMovimento, restricted to the given cell codes when the array is
     * non-null.
     */
    private BigDecimal[] getValorMovimentoCelula(Integer filial, Integer codigoMaterial, Date dataInicial, Date dataFinal, String[] celulas, Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" select COALESCE(SUM(CASE WHEN lce.lce_tipo = '").append("E").append("' THEN lce.lce_quantidade ELSE 0 END), 0) as entradas, ");
        buf.append("        COALESCE(SUM(CASE WHEN lce.lce_tipo = '").append("S").append("' THEN lce.lce_quantidade ELSE 0 END), 0) as saidas ");
        buf.append("   from lanctoestoque lce ");
        buf.append("  where lce.fil_codigo = ").append(filial);
        buf.append("    and lce.mat_codigo = ").append(codigoMaterial);
        buf.append("    and lce.lce_situacao = '").append("O").append("' ");
        buf.append("    and lce.lce_datahoracancelamento is null ");
        if (celulas != null) {
            buf.append(" and lce.cel_codigo in (");
            for (int i = 0; i < celulas.length; i++) {
                buf.append(celulas[i]);
                if (i < celulas.length-1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        if (dataInicial != null) {
            buf.append("    and date_trunc('day', lce.lce_datahora) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
        }
        if (dataFinal != null) {
            buf.append("    and date_trunc('day', lce.lce_datahora) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
        }
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            return new BigDecimal[]{rs.getBigDecimal("entradas"), rs.getBigDecimal("saidas")};
        }
        return null;
    }
    
    /**
     * Sums entry postings in the given cells that are dated before the start date and were not
     * reconciled by it: they have no reconciliation date, or one later than the start. Example:
     * with a start of 01/06, an entry of 5 on 28/05 reconciled on 03/06 counts; one reconciled on
     * 01/06 does not. Without cells it returns zero.
     */
    private BigDecimal getSaldoAnteriorNaoConciliado(Integer filial, Integer codigoMaterial, Date dataInicial, String[] celulas, Statement st) throws SQLException{

        if(celulas == null || celulas.length == 0){

            return BigDecimal.ZERO;

        }
        
        StringBuilder buf = new StringBuilder();
        buf.append(" select SUM(COALESCE(lce_quantidade, 0)) as saldoAnteriorNaoConciliado ");
        buf.append("   from lanctoestoque lce ");
        buf.append("  where lce.fil_codigo = ").append(filial);
        buf.append("    and lce.mat_codigo = ").append(codigoMaterial);
        buf.append("    and lce.lce_tipo = '").append("E").append("' ");
        buf.append("    and (lce.lce_conciliacao IS NULL OR cast(lce.lce_conciliacao as date) > '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("') ");
        buf.append("    and cast(lce.lce_datahora as date) < '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
        buf.append("    and lce.lce_datahoracancelamento is null ");
        buf.append(" and lce.cel_codigo in (");
        for (int i = 0; i < celulas.length; i++) {
            buf.append(celulas[i]);
            if (i < celulas.length-1) {
                buf.append(", ");
            }
        }
        buf.append(")");
        
        // SUM over no rows yields NULL, which is returned as is; the caller turns it into zero.
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            return rs.getBigDecimal("saldoAnteriorNaoConciliado");
        }
        return BigDecimal.ZERO;
    }
    
    /**
     * Non-reconciled entries of the period for the selected cells; the caller passes today as the
     * end date when none was entered, and without cells the result is zero.
     */
    private BigDecimal getSaldoFinalNaoConciliado(Integer filial, Integer codigoMaterial, Date dataInicial, Date dataFinal, String[] celulas, Statement st) throws SQLException{
    
        
        if(celulas == null || celulas.length == 0){

            return BigDecimal.ZERO;

        }
        
        // The window starts on the start date. For 01/06 to 30/06 it counts entries
        // dated 01/06 through 30/06 with no reconciliation or one after 30/06.
        StringBuilder buf = new StringBuilder();
        buf.append(" select SUM(COALESCE(lce_quantidade, 0)) as saldoFinalNaoConciliado ");
        buf.append("   from lanctoestoque lce ");
        buf.append("  where lce.fil_codigo = ").append(filial);
        buf.append("    and lce.mat_codigo = ").append(codigoMaterial);
        buf.append("    and lce.lce_tipo = '").append("E").append("' ");
        // BETWEEN includes both dates, compared after casting the posting timestamp to a date.
        buf.append("    and cast(lce.lce_datahora as date) between '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' and '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
        buf.append("    and (lce.lce_conciliacao IS NULL OR cast(lce.lce_conciliacao as date) > '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("') "); //Se não possui data de conciliação ou a data de conciliação for maior que o final do período entra no período 
        buf.append("    and lce.lce_datahoracancelamento is null ");
        buf.append(" and lce.cel_codigo in (");
        for (int i = 0; i < celulas.length; i++) {
            buf.append(celulas[i]);
            if (i < celulas.length-1) {
                buf.append(", ");
            }
        }
        buf.append(")");
        
        // A NULL sum is returned to the caller, which maps it to zero.
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            return rs.getBigDecimal("saldoFinalNaoConciliado");
        }
        return BigDecimal.ZERO;
    }
    
    /**
     * Opening balance for the selected cells: for each cell, the ces row with the latest date
     * before the start, summed across cells. Example: cell 1 with 10 on 20/05 and 12 on 29/05, and
     * cell 2 with 4 on 15/05, with a start of 01/06, gives 16. A cell with no earlier balance adds
     * nothing; NULL comes back when no cell has one.
     */
    private BigDecimal getSaldoAnterior(Integer filial, Integer codigoMaterial, Date dataInicial, String[] celulas, Statement st) throws SQLException {
        
        StringBuilder buf = new StringBuilder();
        buf.append(" select SUM(COALESCE(ces_saldo, 0)) as saldoAnterior ");
        buf.append("   from saldoestoquecelula ces ");
        buf.append("  where ces.fil_codigo = ").append(filial);
        buf.append("    and ces.mat_codigo = ").append(codigoMaterial);
        buf.append("    and ces.ces_data = (select MAX(ces_data) ");
        buf.append("                          from saldoestoquecelula ");
        buf.append("                         where fil_codigo = ces.fil_codigo ");
        buf.append("                           and mat_codigo = ces.mat_codigo ");
        buf.append("                           and cel_codigo = ces.cel_codigo ");
        buf.append("                           and ces_data < '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
        buf.append("                       ) ");
        if (celulas != null) {
            buf.append(" and ces.cel_codigo in (");
            for (int i = 0; i < celulas.length; i++) {
                buf.append(celulas[i]);
                if (i < celulas.length-1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            return rs.getBigDecimal("saldoAnterior");
        }
        return BigDecimal.ZERO;
    }

    /**
     * Closing quantity plus PEPS, UEPS and CMC totals, summed over the latest balance of each cell
     * up to the end date, or the latest overall when dataFinal is null. It is called in both
     * modes, so without cells it covers every cell of the material.
     */
    private SaldoFinal getSaldoFinal(Integer filial, Integer codigoMaterial, Date dataFinal, String[] celulas, Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder();

        buf.append(" select SUM(COALESCE(ces_saldo, 0)) as saldoFinal");
        buf.append("       ,SUM(COALESCE(ces_totalpeps, 0)) as valorPeps ");
        buf.append("       ,SUM(COALESCE(ces_totalueps, 0)) as valorUeps ");
        buf.append("       ,SUM(COALESCE(ces_totalcmc, 0)) as valorCmc ");
        buf.append("   from saldoestoquecelula ces ");
        buf.append("  where ces.fil_codigo = ").append(filial);
        buf.append("    and ces.mat_codigo = ").append(codigoMaterial);
        buf.append("    and ces.ces_data = (select MAX(ces_data) ");
        buf.append("                          from saldoestoquecelula ");
        buf.append("                         where fil_codigo = ").append(filial);
        buf.append("                           and mat_codigo = ").append(codigoMaterial);
        buf.append("                           and cel_codigo = ces.cel_codigo ");
        if (dataFinal != null) {
            buf.append("                           and ces_data <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
        }
        // The cell list sits inside the subquery. For a cell outside it the MAX is NULL, the date
        // comparison fails and the cell drops out, so the sum still covers only the selected
        // cells.
        if (celulas != null) {
            buf.append(" and ces.cel_codigo in (");
            for (int i = 0; i < celulas.length; i++) {
                buf.append(celulas[i]);
                if (i < celulas.length-1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        buf.append("                       ) ");
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            SaldoFinal saldo = new SaldoFinal();
            // Each sum becomes zero when NULL, so callers can compare and divide without null
            // checks.
            saldo.quantidadeFinal = rs.getBigDecimal("saldoFinal") == null ? BigDecimal.ZERO : rs.getBigDecimal("saldoFinal");
            saldo.valorPeps = rs.getBigDecimal("valorPeps") == null ? BigDecimal.ZERO : rs.getBigDecimal("valorPeps");
            saldo.valorUeps = rs.getBigDecimal("valorUeps") == null ? BigDecimal.ZERO : rs.getBigDecimal("valorUeps");
            saldo.valorCmc = rs.getBigDecimal("valorCmc") == null ? BigDecimal.ZERO : rs.getBigDecimal("valorCmc"); 
            return saldo;
        }
        return new SaldoFinal();
    }

    /**
     * Holder for getSaldoFinal's four sums. All start at zero, so the fallback instance is an
     * all-zero balance.
     */
    class SaldoFinal {
        BigDecimal quantidadeFinal = BigDecimal.ZERO;
        BigDecimal valorPeps = BigDecimal.ZERO;
        BigDecimal valorUeps = BigDecimal.ZERO;
        BigDecimal valorCmc = BigDecimal.ZERO;
    }

}
