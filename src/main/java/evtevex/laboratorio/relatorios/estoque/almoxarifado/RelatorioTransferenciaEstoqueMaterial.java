/*
 * Builds a report screen that lists stock transfers between storage cells, one row per transferred
 * material. The constructor registers lookup and date filters, makes the screen its own print
 * listener and fills the static campos list with the column names the report may use. When
 * printing is requested, imprimirPressionado turns the filter selections into one SQL query and
 * copies the rows into a ModeloGridTable whose columns are campos. It then loads the report layout
 * XML stored under getModuloAcesso and hands layout, rows and filter values to Gerador for a
 * preview in panelCentro. campos is written by the constructor and read by imprimirPressionado, so
 * the screen must be built before printing.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioTransferenciaEstoqueMaterial extends FrmRelPadrao implements ImprimirRelatorioListener {

    /** Filtros */
    public static final String FILTRO_FILIAL            = "filtroFilial";
    /**
     * Each filter key is both the filter's id on the screen and the key of the matching entry in
     * the parameter map sent to the report generator.
     */
    public static final String FILTRO_CELULA_ORIGEM     = "filtroCelulaOrigem";
    public static final String FILTRO_CELULA_DESTINO    = "filtroCelulaDestino";
    public static final String FILTRO_MATERIAL          = "filtroMaterial";
    public static final String FILTRO_TIPO_MATERIAL     = "filtroTipoMaterial";
    public static final String FILTRO_DATA_INICIAL      = "filtroDataInicial";
    public static final String FILTRO_DATA_FINAL        = "filtroDataFinal";

    /** Campos da query */
    protected static String[] campos = null;
    /**
     * These names, with Constantes.CAMPOS_FILIAL, become the model's column names, and each row
     * value is read from the result set by the same name, so each must match a column alias in the
     * query.
     */
    public static final String[] camposMaterial   = {"codigoMaterial","descricaoMaterial","observacaoMaterial","inativoMaterial","codigoUnidadeMedida","descricaoUnidadeMedida"};
    public static final String[] camposCelula     = {"codigoCelulaDestino","codigoCelulaOrigem","descricaoCelulaDestino","descricaoCelulaOrigem","inativaCelulaOrigem","inativaCelulaDestino","baixaAutomaticaCelulaDestino","baixaAutomaticaCelulaOrigem"};
    public static final String[] camposTransferenciaEstoque = {"codigoTransferencia","dataHoraTransferencia","codigoUsuarioTransferencia","quantidadeTransferencia"};
    public static final String[] camposSaldoEstoque = {"totalPeps","totalUeps","totalCmc"};

    /**
     * Inicializar componentes.
     */
    public RelatorioTransferenciaEstoqueMaterial() {
        // Header texts and an image resource for the screen, passed to the inherited FrmRelPadrao
        // setup.
        montaBarraDescricao("Relatório de transferência entre estoques por material",
                            "Listagem de transferência entre estoques",
                            "relatorios/rel_estoque_almoxarifado_transf_estoque_material.jpg");

        // Lookup filter over the branch table: key, label, table, extra condition (empty here, so
        // every branch is listed), the value 1, the lookup columns, their headers and widths;
        // column 0 is the code later read by getSelecionadosFiltro.
        adicionaItemFiltro(FILTRO_FILIAL,
                           "Filial",
                           "filiais_postocoleta",
                           "",
                           1,
                           new String[]{"fil_codigo", "fil_descricao"},
                           new String[]{"Código", "Descrição"},
                           new int[] {70, 0});

        // Cell lookups are limited to the default branch by the condition text, even though the
        // report itself can cover several selected branches.
        adicionaItemFiltro(FILTRO_CELULA_ORIGEM,
                           "Célula Origem",
                           "celulaestoque",
                           " fil_codigo = "+Variaveis.filialPadrao,
                           1,
                           new String[]{"cel_codigo", "cel_descricao", "cel_inativa", "cel_padrao"},
                           new String[]{"Código", "Descrição","Inativa", "Padrão"},
                           new int[] {60, 0, 60,60});

        // Same lookup as the origin cell under a separate key, so origin and destination
        // selections stay independent.
        adicionaItemFiltro(FILTRO_CELULA_DESTINO,
                           "Célula Destino",
                           "celulaestoque",
                           " fil_codigo = "+Variaveis.filialPadrao,
                           1,
                           new String[]{"cel_codigo", "cel_descricao", "cel_inativa", "cel_padrao"},
                           new String[]{"Código", "Descrição","Inativa", "Padrão"},
                           new int[] {60, 0, 60,60});

        // Material choices are also limited to the default branch, and the selected codes later
        // filter mat.mat_codigo.
        adicionaItemFiltro(FILTRO_MATERIAL,
                           "Material",
                           "material",
                           "fil_codigo = "+Variaveis.filialPadrao,
                           1,
                           new String[]{"mat_codigo", "mat_descricao"},
                           new String[]{"Código", "Descrição"},
                           new int[] {70, 0});

        adicionaItemFiltro(FILTRO_TIPO_MATERIAL,
                           "Tipo Material",
                           "tipomaterial",
                           "fil_codigo = "+Variaveis.filialPadrao,
                           1,
                           new String[]{"tpm_codigo", "tpm_descricao"},
                           new String[]{"Código", "Descrição"},
                           new int[] {70, 0});

        // Date filters are optional: each bound is only added to the query when
        // Funcoes.verificaData accepts its value.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");

        // Registering this screen routes presses of the print button to imprimirPressionado.
        adicionaRelatorioListener(this);

        // The access module id also selects the stored report layout when printing, so changing
        // getModuloAcesso changes which layout is loaded.
        setModuloAcesso(getModuloAcesso());
        setModuloConfigurar(getModuloConfigurar());

        // Concatenation order fixes the column order of the model: branch fields first, then
        // material, cell, transfer and balance fields.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposMaterial);
        campos = ArraysUtil.concatenar(campos, camposCelula);
        campos = ArraysUtil.concatenar(campos, camposTransferenciaEstoque);
        campos = ArraysUtil.concatenar(campos, camposSaldoEstoque);
        // Gives the full field list to the inherited configuration feature.
        setCamposConfigurador(campos);
    }


    /**
     * Carrega os dados para impressão.
     *
     */
    public void imprimirPressionado() {
        // The wait cursor is reset at the end of the method on every path, because exceptions are
        // caught inside.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // One statement serves both the data query and the layout query that follows it.
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        // Each select alias is the name the row loop later passes to rs.getObject, which is why
        // the aliases mirror the entries of campos.
        buf.append("Select ");
        buf.append("  a.tra_codigo as codigoTransferencia, ");
        buf.append("  a.tra_datahora as dataHoraTransferencia, ");
        buf.append("  a.usr_codigo as codigoUsuarioTransferencia, ");
        buf.append("  a.cel_codorigem as codigoCelulaOrigem, ");
        buf.append("  a.cel_coddestino as codigoCelulaDestino,");
        buf.append("  trm.trm_quantidade as quantidadeTransferencia, ");
        buf.append("  celorigem.cel_descricao as descricaoCelulaOrigem, ");
        buf.append("  celorigem.cel_inativa as inativaCelulaOrigem, ");
        buf.append("  celorigem.cel_baixarautomatico as baixaAutomaticaCelulaOrigem, ");
        buf.append("  celdestino.cel_descricao as descricaoCelulaDestino, ");
        buf.append("  celdestino.cel_inativa as inativaCelulaDestino, ");
        buf.append("  celdestino.cel_baixarautomatico as baixaAutomaticaCelulaDestino, ");
        buf.append("  mat.mat_codigo as codigoMaterial, ");
        buf.append("  mat.mat_descricao as descricaoMaterial, ");
        buf.append("  mat.mat_inativo as inativoMaterial, ");
        buf.append("  mat.mat_observacao as observacaoMaterial, ");
        buf.append("  tpm.tpm_codigo as codigoTipoMaterial, ");
        buf.append("  tpm.tpm_descricao as descricaoTipoMaterial, ");
        buf.append("  unm.unm_codigo as codigoUnidadeMedida, ");
        buf.append("  unm.unm_descricao as descricaoUnidadeMedida, ");
        buf.append("  saldoest.sde_totalpeps as totalpeps,");
        buf.append("  saldoest.sde_totalueps as totalueps,");
        buf.append("  saldoest.sde_totalcmc as totalcmc,");

        // Branch columns plus its city and neighbourhood, matching the names expected for the
        // branch part of campos.
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        
        // The transfer header is the driving table; every other table is left-joined onto it.
        buf.append(" from transfestoque a ");
        
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
        
        // Joining the transfer items yields one row per material in a transfer; a header with no
        // items still yields a row with null item columns.
        buf.append(" left join transfestoquematerial trm  on a.fil_codigo = trm.fil_codigo and a.tra_codigo = trm.tra_codigo ");
        // celulaestoque is joined twice under different aliases, once for the origin cell and once
        // for the destination, both within the transfer's branch.
        buf.append(" left join celulaestoque celorigem  	on a.fil_codigo = celorigem.fil_codigo and a.cel_codorigem = celorigem.cel_codigo ");
        buf.append(" left join celulaestoque celdestino   on a.fil_codigo = celdestino.fil_codigo and a.cel_coddestino = celdestino.cel_codigo ");
        buf.append(" left join material mat on trm.fil_codigo = mat.fil_codigo and trm.mat_codigo = mat.mat_codigo ");
        buf.append(" left join tipomaterial tpm on mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo ");
        buf.append(" left join unidademedida unm on mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo ");
        // The balance join keeps only the saldoestoque row with the latest sde_data for that
        // material and branch, so the totals shown are the most recent stored balance, not the
        // balance at the transfer time.
        buf.append(" left join saldoestoque saldoest on (mat.fil_codigo = saldoest.fil_codigo and mat.mat_codigo = saldoest.mat_codigo) ");
        buf.append(" and (saldoest.sde_data = (select MAX(sde_data) from saldoestoque se where mat.fil_codigo = se.fil_codigo and mat.mat_codigo = se.mat_codigo)) ");

        buf.append("where ");
        // Index 0 asks for the first lookup column, the code. A null result means nothing was
        // selected, and the default branch is used instead, so the branch condition is always
        // present; selecting codes 1 and 3 appends " filial.fil_codigo in (1,3)".
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
        if (filiais == null) {
            filiais = new String[]{Variaveis.filialPadrao};
        }
        buf.append(" filial.fil_codigo in (");
        for (int i = 0; i < filiais.length; i++) {
            buf.append(filiais[i]);
            if (i < filiais.length - 1) {
                buf.append(",");
            }
        }
        buf.append(")");

        // The remaining list filters are only appended when something was selected, each joined
        // with "and" after the branch condition.
        String[] celulaOrigem = getSelecionadosFiltro(FILTRO_CELULA_ORIGEM, 0);
        if (celulaOrigem != null) {
            buf.append(" and a.cel_codorigem in (");
            for (int i = 0; i < celulaOrigem.length; i++) {
                buf.append(celulaOrigem[i]);
                if (i < celulaOrigem.length - 1) {
                    buf.append(",");
                }
            }
            buf.append(")");
        }

        String[] celulaDestino = getSelecionadosFiltro(FILTRO_CELULA_DESTINO, 0);
        if (celulaDestino != null) {
            buf.append(" and a.cel_coddestino in (");
            for (int i = 0; i < celulaDestino.length; i++) {
                buf.append(celulaDestino[i]);
                if (i < celulaDestino.length - 1) {
                    buf.append(",");
                }
            }
            buf.append(")");
        }

        // Filtering on material columns also drops header rows that have no items, since their
        // material columns are null.
        String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
        if (material != null) {
            buf.append(" and mat.mat_codigo in (");
            for (int i = 0; i < material.length; i++) {
                buf.append(material[i]);
                if (i < material.length - 1) {
                    buf.append(",");
                }
            }
            buf.append(")");
        }

        String[] tipoMaterial = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
        if (tipoMaterial != null) {
            buf.append(" and tpm.tpm_codigo in (");
            for (int i = 0; i < tipoMaterial.length; i++) {
                buf.append(tipoMaterial[i]);
                if (i < tipoMaterial.length - 1) {
                    buf.append(",");
                }
            }
            buf.append(")");
        }

        // The transfer timestamp is cut to a date before comparing, so both bounds are inclusive
        // whole days; the same date in both fields returns every transfer made on that day.
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
            buf.append("  and cast(date_trunc('minute',a.tra_datahora) as date) >= '");
            buf.append(Funcoes.formataData("yyyy/MM/dd", getFiltroData(FILTRO_DATA_INICIAL)));
            buf.append("'");
        }

        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
            buf.append("  and cast(date_trunc('minute',a.tra_datahora) as date) <= '");
            buf.append(Funcoes.formataData("yyyy/MM/dd", getFiltroData(FILTRO_DATA_FINAL)));
            buf.append("'");
        }

        // Cancelled items and cancelled transfers are left out; a row with no item has a null
        // cancellation date and passes this test.
        buf.append(" and trm.trm_datacancelamento IS NULL ");
        buf.append(" and a.tra_datacancelamento IS NULL ");

        // Every selected column is listed in the grouping, so the grouping only merges rows whose
        // values are identical in every column.
        buf.append(" group by ").append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
        
        buf.append("	,a.tra_codigo							 ");
        buf.append(" 	,a.tra_datahora                      ");
        buf.append(" 	,a.usr_codigo                        ");
        buf.append(" 	,a.cel_codorigem                     ");
        buf.append(" 	,a.cel_coddestino                    ");
        buf.append(" 	,trm.trm_quantidade                  ");
        buf.append(" 	,celorigem.cel_descricao             ");
        buf.append(" 	,celorigem.cel_inativa               ");
        buf.append(" 	,celorigem.cel_baixarautomatico      ");
        buf.append(" 	,celdestino.cel_descricao            ");
        buf.append(" 	,celdestino.cel_inativa              ");
        buf.append(" 	,celdestino.cel_baixarautomatico     ");
        buf.append(" 	,mat.mat_codigo                      ");
        buf.append(" 	,mat.mat_descricao                   ");
        buf.append(" 	,mat.mat_inativo                     ");
        buf.append(" 	,mat.mat_observacao                  ");
        buf.append(" 	,tpm.tpm_codigo                      ");
        buf.append(" 	,tpm.tpm_descricao                   ");
        buf.append(" 	,unm.unm_codigo                      ");
        buf.append(" 	,unm.unm_descricao                   ");
        buf.append("  ,saldoest.sde_totalpeps              ");
        buf.append("  ,saldoest.sde_totalueps              ");
        buf.append("  ,saldoest.sde_totalcmc               ");

        // Rows reach the model sorted by branch, then material, then transfer code.
        buf.append(" order by filial.fil_codigo, mat.mat_codigo, a.tra_codigo");

        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() both checks for an empty result and positions on the first row,
            // which the do-while then consumes before advancing.
            if (rs.next()) {
                // The model's columns are the names in campos, so columns selected in the query
                // but absent from campos are not copied.
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Each value is read by its column label and stored at the index the model
                        // reports for that name.
                        o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while(rs.next());

                // The buffer is cleared and reused to fetch the layout, keyed by the access module
                // id; "0801001300" parses to 801001300.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()){
                    // The printer comes from local parameters; the generator renders into
                    // panelCentro as a preview at zoom 1.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1f);
                    // Closing the preview clears the panel and re-enables the print button.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                        	habilitaBotaoImprimir(true);
                        }
                    });

                    // Dates are passed as returned by the filter; each code list is sent as a
                    // comma-separated string, or an empty string when nothing was selected for
                    // that filter.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    
                	parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                	parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                	
                	buf.delete(0, buf.length());
                    // Because of the fallback above, filiais is not null here, so the branch
                    // parameter lists at least the default branch.
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                	parametros.put(FILTRO_FILIAL, buf.toString());

                	// The buffer is emptied before each list so every parameter holds only its own
                	// codes.
                	buf.delete(0, buf.length());
                    if (celulaOrigem != null) {
                        for (int i = 0; i < celulaOrigem.length; i++) {
                            buf.append(celulaOrigem[i]);
                            if (i < celulaOrigem.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                	parametros.put(FILTRO_CELULA_ORIGEM, buf.toString());

                	buf.delete(0, buf.length());
                    if (celulaDestino != null) {
                        for (int i = 0; i < celulaDestino.length; i++) {
                            buf.append(celulaDestino[i]);
                            if (i < celulaDestino.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                	parametros.put(FILTRO_CELULA_DESTINO, buf.toString());

                	buf.delete(0, buf.length());
                    if (material != null) {
                        for (int i = 0; i < material.length; i++) {
                            buf.append(material[i]);
                            if (i < material.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                	parametros.put(FILTRO_MATERIAL, buf.toString());

                	buf.delete(0, buf.length());
                    if (tipoMaterial != null) {
                        for (int i = 0; i < tipoMaterial.length; i++) {
                            buf.append(tipoMaterial[i]);
                            if (i < tipoMaterial.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                	parametros.put(FILTRO_TIPO_MATERIAL, buf.toString());

                	// The layout XML is read from the current row of the layout query and rendered
                	// with the collected rows and parameters.
                	gerador.executar(rs.getString("rel_xml"),modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    if (modelo.getRowCount() == 0) {
                        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    }
                }
            } else {
                // An empty data result shows a warning and re-enables the print button so the user
                // can change the filters and retry.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // rs refers to the last query run: the layout query when data was found, otherwise the
            // data query.
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception e) {
            // Any failure in either query or in report generation is shown through ErrorLogger
            // with its stack trace, and printing is enabled again.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static so the constructor can call it when registering the module; parsing drops the leading
     * zero, giving 801001300, which also serves as rel_codigo for the layout lookup.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0801001300");
    }

    /**
     * The configuration module id, one greater than the access id: 801001301.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0801001301");
    }

}
