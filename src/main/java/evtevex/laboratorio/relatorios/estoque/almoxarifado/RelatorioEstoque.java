/*
 * Builds and shows a stock balance report for materials, with filters for branch, stock cell,
 * material and material type, plus ordering and several check options. The constructor registers
 * the filter widgets, links their check boxes, and assembles camposRelatorio, the column list
 * shared by the grid model, the report configurator and the row-copy loop. When print is pressed,
 * imprimirPressionado reads the filters and builds one SQL query in either a per-branch or a
 * per-cell form. For each row it calls getSaldoFinalNaoConciliado for the unreconciled entries,
 * then loads the report layout from relatoriosistema and runs the generator in panelCentro. Every
 * name in camposRelatorio must be a column alias of the main query, except the computed
 * unreconciled field and the cell fields in ungrouped mode.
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
import evtevex.util.CheckItemFiltro;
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

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RelatorioEstoque extends FrmRelPadrao implements ImprimirRelatorioListener {

	private static final String FILTRO_FILIAL = "filtroFilial";
	private static final String FILTRO_CELULA = "filtroCelula";
	private static final String FILTRO_MATERIAL = "filtroMaterial";
	private static final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
	private static final String FILTRO_ORDENACAO = "filtroOrdenacao";
	private static final String FILTRO_SOMENTE_ESTOQUE = "filtroSomenteEstoque";
	private static final String FILTRO_AGRUPAR_POR_CELULA = "filtroAgruparPorCelula";
	private static final String FILTRO_ABAIXO_REPOSICAO = "filtroAbaixoReposicao";
	private static final String FILTRO_MATERIAL_INATIVO = "filtroMaterialInativo";
	private static final String FILTRO_AVISO_REPOSICAO = "apenasPontoReposicao";
	private static final String FILTRO_PONTO_REPOSICAO = "filtroPontoReposicao";
	
	private static final String[] camposOrdenacao = {"Código", "Descrição", "Cód. Tipo", "Desc. Tipo", "Qtde cresc.", "Qtde desc."};
	/**
	 * ORDER BY fragments matched by index to the labels above, so index 5, "Qtde desc.", becomes
	 * "saldoestoque desc". The fragments are appended after the branch and optional cell keys.
	 */
	private static final String[] camposOrdenacaoBanco = {"a.mat_codigo", "a.mat_descricao", "tpm.tpm_codigo", "tpm.tpm_descricao", "saldoestoque", "saldoestoque desc" };
	
	/**
	 * saldoEstoque and dataSaldoEstoque are read by alias from the main query.
	 * saldoEstoqueNaoConciliado is never selected; the row loop fills it from
	 * getSaldoFinalNaoConciliado.
	 */
	private static final String[] camposEstoque = {"saldoEstoque", "dataSaldoEstoque", "saldoEstoqueNaoConciliado"};
	/**
	 * The main query selects these only in grouped mode. The row loop skips them otherwise, so
	 * those grid cells stay null.
	 */
	private static final String[] camposCelulaEstoque = {"codigoCelulaEstoque", "descricaoCelulaEstoque", "inativaCelulaEstoque", "padraoCelulaEstoque"};
	/**
	 * Each name must equal a column alias in the main query, because the row loop reads values
	 * with rs.getObject by these names.
	 */
	private static final String[] camposMaterial = {"codigoMaterial", "descricaoMaterial", "valorUnitarioMaterial", "valorUltimaCompraMaterial", "dataUltimaCompraMaterial", "quantidadeUltimaCompraMaterial", "pontoReposicaoMaterial", "dataUltimaEntregaMaterial", "marcaMaterial", "modeloMaterial", "reposicaoAutomaticaMaterial", "codigoUsuarioMaterial", "imobilizadoMaterial", "solicitarPatrimonioMaterial", "fichaTecnicaMaterial", "materialInativo"};
	private static final String[] camposUnidadeMedida = {"codigoUnidadeMedida", "descricaoUnidadeMedida"};
	private static final String[] camposTipoMaterial = {"codigoTipoMaterial", "descricaoTipoMaterial"};
	private static final String[] camposFornecedor = {"fornecedorNotaFiscal"};
	
	/**
	 * Set once in the constructor and read on every print. Its order, from branch constants
	 * through stock, cell, material, unit, type and supplier, is the grid column order.
	 */
	private String[] camposRelatorio = null;

    public RelatorioEstoque(){
        montaBarraDescricao("Relatório de estoque", "Listagem do saldo de estoque atual dos materiais", "relatorios/rel_estoque_almoxarifado_rel_estoque.jpg");
        adicionaRelatorioListener(this);

            // Branch picker over filiais_postocoleta. Column 0 (fil_codigo) is what
            // getSelecionadosFiltro(FILTRO_FILIAL, 0) returns when printing.
            adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"},
                    new String[]{"Código", "Descrição"}, new int[]{70, 0});

            // Kept in a variable so the grouping check box can enable it. Its list is limited to
            // cells of the default branch through the fil_codigo condition.
            final CheckItemFiltro itemCelula = adicionaRetornaItemFiltro(FILTRO_CELULA, "Célula Estoque", "celulaestoque", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"cel_codigo", "cel_descricao", "cel_inativa", "cel_padrao"},
                    new String[]{"Código", "Descrição", "Inativa?", "Padrão?"}, new int[]{60, 0, 60, 60});
        
            adicionaItemFiltro(FILTRO_MATERIAL, "Material", "material", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"mat_codigo", "mat_descricao"},
                    new String[]{"Código", "Descrição"}, new int[]{70, 0});
        
            adicionaItemFiltro(FILTRO_TIPO_MATERIAL, "Tipo Material", "tipomaterial", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"tpm_codigo", "tpm_descricao"},
                    new String[]{"Código", "Descrição"}, new int[]{70, 0});
        
            adicionaFiltroCombo(FILTRO_ORDENACAO, "Ordem", camposOrdenacao, 0);
            adicionaFiltroCheck(FILTRO_SOMENTE_ESTOQUE, "Somente em estoque", false);
            // The two reorder-point boxes are kept as variables so the listeners below can clear
            // one when the other is checked.
            final JCheckBox checkPontoReposicao = adicionaRetornaFiltroCheck(FILTRO_PONTO_REPOSICAO, "Atingiu ponto de reposição", false);

            final JCheckBox checkAgrupar = adicionaRetornaFiltroCheck(FILTRO_AGRUPAR_POR_CELULA, "Agrupar por Célula", false);
            adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Mostrar material inativo", false);
            adicionaFiltroCheck(FILTRO_AVISO_REPOSICAO, "<html>Apresentar apenas <br>com aviso de reposição</html>", false);
            final JCheckBox checkAbaixoReposicao = adicionaRetornaFiltroCheck(FILTRO_ABAIXO_REPOSICAO, "Abaixo do ponto de reposição", false);
        
            // The cell filter only affects the grouped query, so it is enabled only while "Agrupar
            // por Célula" is checked.
            checkAgrupar.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    itemCelula.setEnabled(checkAgrupar.isSelected());
                }
            });

            // Os filtros "abaixo do ponto" e "atingiu o ponto" de reposição são mutuamente exclusivos
            checkAbaixoReposicao.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    // Only a box that becomes selected clears the other one. The listener fired by
                    // that clearing sees an unselected box and does nothing, so the two listeners
                    // cannot loop.
                    if(checkAbaixoReposicao.isSelected())
                        checkPontoReposicao.setSelected(false);
                }
            });
            
            checkPontoReposicao.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    if(checkPontoReposicao.isSelected())
                        checkAbaixoReposicao.setSelected(false);
                }
            });
        
            // Starts disabled to match the grouping box, which starts unchecked.
            itemCelula.setEnabled(false);
            
            setModuloConfigurar(getModuloConfigurar());
            setModuloAcesso(getModuloAcesso());
            
            // ArraysUtil.concatenar returns a combined array, so each call reassigns
            // camposRelatorio. The call order fixes the column order handed to
            // setCamposConfigurador.
            camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposEstoque);
            camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCelulaEstoque);
            camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposMaterial);
            camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposUnidadeMedida);
            camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposTipoMaterial);
            camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposFornecedor);
            
            setCamposConfigurador(camposRelatorio);
    }
    
    @Override
    public void imprimirPressionado() {
        // The wait cursor is restored at the end of the method, after the finally block, on the
        // normal, empty and exception paths.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Both statements are closed together in the finally block. st runs the main query and
        // then the layout lookup.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try
        {
            StringBuilder buf = new StringBuilder();
            
            // Grouped mode yields one row per material and cell, taking the balance from
            // saldoestoquecelula. Otherwise the branch-level balance comes from saldoestoque. In
            // both forms COALESCE shows a missing balance as 0.
            if(getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA)){
                buf.append(" select distinct COALESCE(ces.ces_saldo, 0) as saldoEstoque, ");
                buf.append("        ces.ces_data as dataSaldoEstoque, ");
                buf.append("        cel.cel_codigo as codigoCelulaEstoque, ");
                buf.append("        cel.cel_descricao as descricaoCelulaEstoque, ");
                buf.append("        cel.cel_inativa as inativaCelulaEstoque, ");
                buf.append("        cel.cel_padrao as padraoCelulaEstoque, ");
            }
            else{
                buf.append(" select COALESCE(sde.sde_saldo, 0) as saldoEstoque, ");
                buf.append("        sde.sde_data as dataSaldoEstoque, ");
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
            buf.append("\t\t\t\tunm.unm_codigo as codigoUnidadeMedida, ");
            buf.append("\t\t\t\tunm.unm_descricao as descricaoUnidadeMedida, ");
            buf.append("\t\t\t\ttpm.tpm_codigo as codigoTipoMaterial, ");
            buf.append("\t\t\t\ttpm.tpm_descricao as descricaoTipoMaterial, ");
            buf.append("\t\t\t\tentidade.ent_razaosocial as fornecedorNotaFiscal");
            buf.append(", ");            
            // Branch header fields come from filiais_postocoleta, cidades and bairro through left
            // joins, so a branch without a city or district still appears.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("  from material a ");

            if(getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA)){
                buf.append("  cross join celulaestoque cel ");
                buf.append("  left join saldoestoquecelula ces on (a.fil_codigo = ces.fil_codigo and cel.cel_codigo = ces.cel_codigo and a.mat_codigo = ces.mat_codigo) ");
            }
            else{
                buf.append("  left join saldoestoque sde on (a.fil_codigo = sde.fil_codigo and a.mat_codigo = sde.mat_codigo)");
            }
            
            buf.append("  left join unidademedida unm on (a.fil_codigo = unm.fil_codigo and a.unm_codigo = unm.unm_codigo)");
            // This is an inner join, so a material whose type is missing in tipomaterial for its
            // branch is dropped from the report.
            buf.append("  join tipomaterial tpm on (tpm.fil_codigo = a.fil_codigo and tpm.tpm_codigo = a.tpm_codigo)");
            buf.append("  left join (select max(nf.nfi_codigo) as nfi_codigo, nfMaterial.mat_codigo, nf.fil_codigo from notafiscal nf");
            buf.append("\tleft join notafiscalMaterial nfMaterial on (nf.fil_codigo = nfMaterial.fil_codigo and nf.nfi_codigo = nfMaterial.nfi_codigo)");
            buf.append("\twhere nf.nfi_tipo = 'E'");
            
            buf.append("  and nf.nfi_situacao not in ('E', 'C') group by nfMaterial.mat_codigo, nf.fil_codigo order by nfMaterial.mat_codigo) ");
            
            // A left join, so a material without any qualifying note keeps a null supplier instead
            // of being dropped.
            buf.append("  as nota on (a.fil_codigo = nota.fil_codigo and a.mat_codigo = nota.mat_codigo)");
            buf.append("  left join notafiscal nf2 on (nota.fil_codigo = nf2.fil_codigo and nota.nfi_codigo = nf2.nfi_codigo)");
            buf.append("\tleft join entidade entidade on (nf2.ent_codigo = entidade.ent_codigo and nf2.fil_codigo = entidade.fil_codigo)");
            
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // bufFilial is a complete predicate suffix, not a list. With filiais {"1", "3"} it is
            // " in (1, 3)", and with none selected it is " = " plus the default branch. The same
            // text is appended after cel.fil_codigo, so it must stay valid after any column name.
            buf.append(" where a.fil_codigo ");

            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            StringBuilder bufFilial = new StringBuilder();
            if(filiais != null && filiais.length != 0){
                bufFilial.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    bufFilial.append(filiais[i]);
                    if(i < filiais.length - 1)
                        bufFilial.append(", ");
                }
                bufFilial.append(")");
            }
            else  {
                bufFilial.append(" = ").append(Variaveis.filialPadrao);
            }
            buf.append(bufFilial.toString());

            // Read in both modes but used in the SQL only when grouping. A null result adds no
            // cell condition.
            String[] celula = getSelecionadosFiltro(FILTRO_CELULA, 0);
            
            if(getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA)){
                // Reuses the branch predicate suffix so the cross-joined cells come from the same
                // branches as the materials. Cell codes are written as quoted literals.
                buf.append(" and cel.fil_codigo ").append(bufFilial.toString());
                if(celula != null){
                    buf.append(" and cel.cel_codigo in (");
                    
                    for (int i = 0; i < celula.length; i++) {
                        buf.append("'");
                        buf.append(celula[i]);
                        buf.append("'");
                        if(i < celula.length - 1)
                            buf.append(", ");
                    }
                    buf.append(")");
                }
            }
            else{
                // Cleared in ungrouped mode so the FILTRO_CELULA header value built later is
                // empty, even if cells were picked while the filter was enabled.
                celula = null;
            }
            // A null selection adds no condition, so all materials of the chosen branches are
            // listed. Each code is quoted, giving for example " and a.mat_codigo in ('5', '9')".
            String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            if(material != null){
                buf.append(" and a.mat_codigo in (");
                for (int i = 0; i < material.length; i++) {
                    buf.append("'");
                    buf.append(material[i]);
                    buf.append("'");
                    if(i < material.length - 1)
                        buf.append(", ");
                }
                buf.append(")");
            }
            
            String[] tipoMaterial = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
            if(tipoMaterial != null){
                buf.append(" and tpm.tpm_codigo in (");
                for (int i = 0; i < tipoMaterial.length; i++) {
                    buf.append("'");
                    buf.append(tipoMaterial[i]);
                    buf.append("'");
                    if(i < tipoMaterial.length - 1)
                        buf.append(", ");
                }
                buf.append(")");
            }

            // The check is made on the raw column, so a material with no balance row has a null
            // balance that fails "> 0" and is excluded, not shown as 0.
            if(getFiltroCheck(FILTRO_SOMENTE_ESTOQUE)){
                if(getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA)){
                    buf.append(" and ces.ces_saldo > 0 ");
                }
                else{
                    buf.append(" and sde.sde_saldo > 0 ");
                }
            }


            // Both sides are coalesced. A material with no balance and reorder point 5 gives 0 < 5
            // and is listed, while one with no reorder point compares against 0.
            if(getFiltroCheck(FILTRO_ABAIXO_REPOSICAO)){
                if(getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA)){
                    buf.append(" and COALESCE(ces.ces_saldo, 0) < COALESCE(a.mat_ptoreposicao, 0) ");
                }
                else{
                    buf.append(" and COALESCE(sde.sde_saldo, 0) < COALESCE(a.mat_ptoreposicao, 0) ");
                }
            }
            
            // Equality with both sides coalesced means a material with neither a balance nor a
            // reorder point (0 = 0) counts as having reached the point.
            if(getFiltroCheck(FILTRO_PONTO_REPOSICAO)){
                if(getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA)){
                    buf.append(" and COALESCE(ces.ces_saldo, 0) = COALESCE(a.mat_ptoreposicao, 0) ");
                }
                else{
                    buf.append(" and COALESCE(sde.sde_saldo, 0) = COALESCE(a.mat_ptoreposicao, 0) ");
                }
            }
            
            // Considera apenas o saldo mais recente (ou materiais sem saldo registrado)
            if(getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA)){
                buf.append(" and (ces.ces_data = (select MAX(ces_data) ");
                buf.append("                        from saldoestoquecelula ");
                buf.append("                       where fil_codigo = a.fil_codigo ");
                buf.append("                         and cel_codigo = ces.cel_codigo ");
                buf.append("                         and mat_codigo = a.mat_codigo) ");
                buf.append("      or ces.ces_data IS NULL) ");
            }
            else{
                buf.append(" and (sde.sde_data = (select MAX(sde_data) ");
                buf.append("                        from saldoestoque ");
                buf.append("                       where fil_codigo = a.fil_codigo ");
                buf.append("                         and mat_codigo = a.mat_codigo) ");
                buf.append("      or sde.sde_data IS NULL) ");
            }
            // Inactive materials are hidden unless the check asks to show them.
            if(!getFiltroCheck(FILTRO_MATERIAL_INATIVO)) {
                buf.append(" and a.mat_inativo = false ");
            }
            
            // Limits the list to materials flagged for automatic replenishment.
            if(getFiltroCheck(FILTRO_AVISO_REPOSICAO)) {
                buf.append(" and a.mat_reposicaoautomatica = true ");
            }
            
            // Branch comes first, then the cell when grouping, so the report's cell group band
            // sees contiguous rows. Only then does the chosen order apply.
            buf.append(" order by a.fil_codigo, ");
            if(getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA)){
                buf.append(" cel.cel_codigo, ");
            }
            buf.append(camposOrdenacaoBanco[getFiltroComboIndice(FILTRO_ORDENACAO)]);
            
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // An empty result skips the whole print path and shows the "no data" notice instead.
            if (rs.next())
            {
                ModeloGridTable ModeloGridTable = new ModeloGridTable(camposRelatorio);

                BigDecimal saldoNaoConciliado = BigDecimal.ZERO;
                
                do {
                    // Reset on each row so one row's sum cannot carry into the next.
                    saldoNaoConciliado = BigDecimal.ZERO;
                    // One extra query per row. The cell code is passed only when grouping, so
                    // ungrouped rows sum over all cells of the row's own branch.
                    saldoNaoConciliado = getSaldoFinalNaoConciliado(" = " + rs.getInt("codigoFilial"), rs.getInt("codigoMaterial"), getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA) ? rs.getInt("codigoCelulaEstoque") : null);
				
                    Object[] o = new Object[camposRelatorio.length];
                    for (int i = 0; i < camposRelatorio.length; i++) {
                        // Cell columns are read only in grouped mode, the only mode where the
                        // query selects them. findColumn places each value in the model column of
                        // the same name.
                        if(getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA) || !ArraysUtil.contem(camposCelulaEstoque, camposRelatorio[i])){
                            // Boolean flags are turned into "Sim"/"Não" text for display instead
                            // of being copied raw.
                            if(camposRelatorio[i].equalsIgnoreCase("inativaCelulaEstoque") || camposRelatorio[i].equalsIgnoreCase("padraoCelulaEstoque"))
                                o[ModeloGridTable.findColumn(camposRelatorio[i])] = rs.getBoolean(camposRelatorio[i]) ? "Sim" : "Não";
                            else if(camposRelatorio[i].equalsIgnoreCase("saldoEstoqueNaoConciliado"))
                                o[ModeloGridTable.findColumn(camposRelatorio[i])] = saldoNaoConciliado == null ? BigDecimal.ZERO : saldoNaoConciliado;
                            else if(camposRelatorio[i].equalsIgnoreCase("materialInativo"))
                                o[ModeloGridTable.findColumn(camposRelatorio[i])] = (rs.getBoolean(camposRelatorio[i])) ? "Sim" : "Não";
                            else
                                o[ModeloGridTable.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                        }
                    }
                    
				ModeloGridTable.addLine(o);
                }
                while(rs.next());
			
                // The buffer is reused for the layout lookup. getModuloAcesso parses "0801000200"
                // to 801000200, and that number is the rel_codigo searched.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());

                if(rs.next())
                {
                    // The printer name comes from local parameters, and the preview is drawn
                    // inside panelCentro at zoom 1.0.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0f);
                    // Closing the preview clears the panel and re-enables the print button, which
                    // the successful print path does not re-enable anywhere else.
                    gerador.setAcaoFechar(new Runnable() {
					
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
				
                            habilitaBotaoImprimir(true);
                        }
                    });
                    
                    // Header values keyed by the filter constants. Check boxes are sent as
                    // "Sim"/"Não" and the order as the combo's selected item.
                    Map<String, Object> var = new HashMap<String, Object>();
                    
                    
                    var.put(FILTRO_AGRUPAR_POR_CELULA, getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA) ? "Sim" : "Não");
                    var.put(FILTRO_SOMENTE_ESTOQUE, getFiltroCheck(FILTRO_SOMENTE_ESTOQUE) ? "Sim" : "Não");
                    var.put(FILTRO_ABAIXO_REPOSICAO, getFiltroCheck(FILTRO_ABAIXO_REPOSICAO) ? "Sim" : "Não");
                    var.put(FILTRO_MATERIAL_INATIVO, getFiltroCheck(FILTRO_MATERIAL_INATIVO) ? "Sim" : "Não"); 
                    var.put(FILTRO_ORDENACAO, getFiltroCombo(FILTRO_ORDENACAO));
                    var.put(FILTRO_AVISO_REPOSICAO, getFiltroCheck(FILTRO_AVISO_REPOSICAO) ? "Sim" : "Não");
                    
                    // Each selection is joined with ", " for the header. A null selection yields
                    // an empty string, including the branch list when the query fell back to the
                    // default branch.
                    buf.delete(0, buf.length());
                    if(filiais != null)
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if(i < filiais.length - 1)
                                buf.append(", ");
                        }
                    var.put(FILTRO_FILIAL, buf.toString());
                    
                    buf.delete(0, buf.length());
                    if(celula != null)
                        for (int i = 0; i < celula.length; i++) {
                            buf.append(celula[i]);
                            if(i < celula.length - 1)
                                buf.append(", ");
                        }
                    var.put(FILTRO_CELULA, buf.toString());
                    
                    buf.delete(0, buf.length());
                    if(material != null)
                        for (int i = 0; i < material.length; i++) {
                            buf.append(material[i]);
                            if(i < material.length - 1)
                                buf.append(", ");
                        }
                    var.put(FILTRO_MATERIAL, buf.toString());
                    
                    buf.delete(0, buf.length());
                    if(tipoMaterial != null)
                        for (int i = 0; i < tipoMaterial.length; i++) {
                            buf.append(tipoMaterial[i]);
                            if(i < tipoMaterial.length - 1)
                                buf.append(", ");
                        }
                    var.put(FILTRO_TIPO_MATERIAL, buf.toString());
                    
                    Relatorio rel;
                    // The grid model is combined with the header values, plus the decimal places
                    // and rounding mode taken from the general parameters.
                    rel = new Relatorio(ModeloGridTable, var, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());

				
                    // The stored XML sets the report layout, including the bandaCelula group
                    // header that the next step may remove.
                    rel.setConfiguracao(rs.getString("rel_xml"));
                    
				// Only the band removal depends on the grouping check. gerador.executar on the
				// next line runs in both modes.
				if(!getFiltroCheck(FILTRO_AGRUPAR_POR_CELULA))
					rel.removerBandaCabecalhoGrupo("bandaCelula");
					gerador.executar(rel);
                    panelCentro.revalidate();
                }
            }
            else
            {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        }
        catch(Exception ex)
        {
            // Any failure in the queries or in report generation is shown to the user, and the
            // print button is re-enabled so printing can be retried.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        finally
        {
            Conexao.fecharStatement(st, st2);
            
        }
        
        setCursor(Cursor.getDefaultCursor());
        
    }
    
    /**
     * Returns the access module code. It is also used as the rel_codigo key when loading this
     * report's layout XML.
     */
    public static long getModuloAcesso(){
		return Long.parseLong("0801000200");
	}
	
	/**
	 * Returns the configuration module code, passed to setModuloConfigurar in the constructor.
	 */
	public static long getModuloConfigurar(){
		return Long.parseLong("0801000201");
	}
	
	// Soma das entradas de estoque ainda não conciliadas até a data atual
	private BigDecimal getSaldoFinalNaoConciliado(String filiais, Integer material, Integer celula) throws SQLException {
		// Uses its own statement because running a query on the caller's st would close the main
		// result set that is still being read. It is closed in the finally block.
		Statement st = Conexao.getStatement();
		
		StringBuilder buf = new StringBuilder();
		buf.append(" select SUM(COALESCE(lce_quantidade, 0)) as saldoAnteriorNaoConciliado ");
		buf.append("   from lanctoestoque lce ");
		// filiais is a predicate suffix, not a list. The caller passes for example " = 3" for the
		// row's branch.
		buf.append("  where lce.fil_codigo ").append(filiais);
		buf.append("    and lce.lce_tipo = '").append("E").append("' ");
		// An entry counts as unreconciled when it has no reconciliation date or one after today.
		// Both date bounds use today formatted as yyyy-MM-dd.
		buf.append("    and (lce.lce_conciliacao IS NULL OR cast(lce.lce_conciliacao as date) > '").append(Funcoes.formataData("yyyy-MM-dd", new Date())).append("') ");
		// Only entries dated up to today are summed.
		buf.append("    and cast(lce.lce_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", new Date())).append("' ");
		
		// A null cell, which is what ungrouped rows pass, drops the cell condition and sums across
		// all cells of the branch.
		if(celula != null)
			buf.append("    and lce.cel_codigo = ").append(celula);
		if(material != null)
			buf.append(" and lce.mat_codigo = ").append(material);
		
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			
			// An aggregate query always returns one row, so the trailing zero return is only a
			// fallback.
			if(rs.next()) return rs.getBigDecimal("saldoAnteriorNaoConciliado") == null ? BigDecimal.ZERO : rs.getBigDecimal("saldoAnteriorNaoConciliado");
			return BigDecimal.ZERO;
		}
		finally {
			Conexao.fecharStatement(st);
		}
	}

}
