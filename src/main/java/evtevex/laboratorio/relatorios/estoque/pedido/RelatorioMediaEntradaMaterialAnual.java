/*
 * Builds a yearly report of material entries. It runs one grouped SQL query over entry invoices
 * for the given year, with optional branch, supplier, material and material-type filters, and sums
 * quantity and total value per calendar month for each material and branch. imprimirPressionado
 * checks the year, builds the query through the filter helpers and copies each row into a
 * ModeloGridTable. It then counts, for each row, the months with a positive quantity. Finally it
 * loads the layout XML keyed by the access module code and passes layout, table and filter
 * parameters to Gerador for a preview.
 */
package evtevex.laboratorio.relatorios.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioMediaEntradaMaterialAnual extends FrmRelPadrao {

    /**
     * Index of the lookup column read from each selection; in every lookup registered by the
     * constructor, column 0 is the code column (fil_codigo, ent_codigo, mat_codigo, tpm_codigo),
     * so selections yield codes.
     */
    private static final int COLUNA_FILTRO = 0;
    /**
     * Invoice type of an entry invoice; the query wraps both this and nfi_tipo in upper(), so 'e'
     * and 'E' both match.
     */
    private static final String NOTA_ENTRADA = "E";

    private static final int POSICAO_INICIAL_CONTEUDO_SQL = 0;

    /**
     * Filter keys are used twice: as component ids in the base form and as the names of the
     * parameters passed to the report generator.
     */
    private static final String FILTRO_INATIVO = "filtroInativo";
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_MATERIAL = "filtroMaterial";
    private final String FILTRO_FORNECEDOR = "filtroFornecedor";
    private static final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
    /**
     * The year filter is keyed as filtroData, and the layout receives the year under this same
     * name.
     */
    private final String FILTRO_ANO = "filtroData";

    /**
     * Campos do material; "quantidadeMesComValor" e calculado apos a consulta.
     */
    private final String[] camposMaterial = new String[]{
        "quantidadeJaneiro", "valorTotalJaneiro",
        "quantidadeFevereiro", "valorTotalFevereiro",
        "quantidadeMarco", "valorTotalMarco",
        "quantidadeAbril", "valorTotalAbril",
        "quantidadeMaio", "valorTotalMaio",
        "quantidadeJunho", "valorTotalJunho",
        "quantidadeJulho", "valorTotalJulho",
        "quantidadeAgosto", "valorTotalAgosto",
        "quantidadeSetembro", "valorTotalSetembro",
        "quantidadeOutubro", "valorTotalOutubro",
        "quantidadeNovembro", "valorTotalNovembro",
        "quantidadeDezembro", "valorTotalDezembro",
        "codigoMaterial", "descricaoMaterial", "quantidadeMesComValor"
    };

    /**
     * Campos que serao exibidos no relatorio.
     */
    private final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposMaterial);


    /**
     * Adiciona todos os itens de filtro na aplicação
     */
    public RelatorioMediaEntradaMaterialAnual() {

        montaBarraDescricao("Relatório de média de entrada de material anual", "Relatório de média de entrada de material anual", "relatorios/rel_estoque_pedido_media_entrada.jpg");

        // The branch lookup is not restricted, while the supplier, material and material-type
        // lookups below list only rows of the default branch (Variaveis.filialPadrao); the
        // supplier list also keeps only active entities of type F.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_FORNECEDOR, "Fornecedor", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " AND ent_tipo = '" + "F" + "'  AND ent_inativo = false", 1, new String[]{"ent_codigo", "ent_fantasia", "ent_razaosocial"}, new String[]{"Código", "Fantasia", "Razão Social"}, new int[]{70, 0, 0});

        adicionaItemFiltro(FILTRO_MATERIAL, "Material", "material", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"mat_codigo", "mat_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_TIPO_MATERIAL, "Tipo material", "tipomaterial", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"tpm_codigo", "tpm_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // Numeric year field; validarCampo rejects it when it is empty or below 1900.
        adicionaFiltroNumero(FILTRO_ANO, "Ano:", 4);

        adicionaFiltroCheck(FILTRO_INATIVO, "Mostrar inativos", false);

        // Registers this form as the report listener whose imprimirPressionado is overridden
        // below.
        adicionaRelatorioListener(this);
        setModuloConfigurar(RelatorioMediaEntradaMaterialAnual.getModuloConfigurar());
        setModuloAcesso(RelatorioMediaEntradaMaterialAnual.getModuloAcesso());
        // The configurator gets the same field list the grid model is built from, so both share
        // column names and order.
        setCamposConfigurador(camposRelatorio);
    }

    /**
     * Monta a consulta, calcula os meses com entrada e gera o relatorio.
     */
    @Override
    public void imprimirPressionado() {
        // A failed check has already shown its message and re-enabled the print button, so the
        // method returns before the wait cursor is set.
        if (validarCampo() == false) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // One statement serves both the data query and the layout query, and the finally block
        // closes it.
        Statement statement = Conexao.getStatement();
        ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
        StringBuffer sql = new StringBuffer();

        try {
            sql.append(" select mat.mat_codigo as codigoMaterial, upper(mat.mat_descricao) as descricaoMaterial ");
            // Each month gets a pair of conditional sums in which rows from other months add 0, so
            // a month with no entry shows 0 rather than null. Example: two March notes with
            // quantities 5 and 3 give quantidadeMarco 8, and 0 in every other month.
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 1 then nfm.nfm_quantidade else 0 end) as quantidadeJaneiro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 1 then nfm.nfm_valortotal else 0 end) as valorTotalJaneiro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 2 then nfm.nfm_quantidade else 0 end) as quantidadeFevereiro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 2 then nfm.nfm_valortotal else 0 end) as valorTotalFevereiro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 3 then nfm.nfm_quantidade else 0 end) as quantidadeMarco ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 3 then nfm.nfm_valortotal else 0 end) as valorTotalMarco ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 4 then nfm.nfm_quantidade else 0 end) as quantidadeAbril ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 4 then nfm.nfm_valortotal else 0 end) as valorTotalAbril ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 5 then nfm.nfm_quantidade else 0 end) as quantidadeMaio ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 5 then nfm.nfm_valortotal else 0 end) as valorTotalMaio ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 6 then nfm.nfm_quantidade else 0 end) as quantidadeJunho ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 6 then nfm.nfm_valortotal else 0 end) as valorTotalJunho ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 7 then nfm.nfm_quantidade else 0 end) as quantidadeJulho ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 7 then nfm.nfm_valortotal else 0 end) as valorTotalJulho ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 8 then nfm.nfm_quantidade else 0 end) as quantidadeAgosto ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 8 then nfm.nfm_valortotal else 0 end) as valorTotalAgosto ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 9 then nfm.nfm_quantidade else 0 end) as quantidadeSetembro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 9 then nfm.nfm_valortotal else 0 end) as valorTotalSetembro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 10 then nfm.nfm_quantidade else 0 end) as quantidadeOutubro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 10 then nfm.nfm_valortotal else 0 end) as valorTotalOutubro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 11 then nfm.nfm_quantidade else 0 end) as quantidadeNovembro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 11 then nfm.nfm_valortotal else 0 end) as valorTotalNovembro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 12 then nfm.nfm_quantidade else 0 end) as quantidadeDezembro ");
            sql.append(" ,sum(case when extract(month from  a.nfi_dataemissao) = 12 then nfm.nfm_valortotal else 0 end) as valorTotalDezembro ");
            // Branch, city and neighbourhood columns give every row the branch header data; each
            // one must also appear in the group by below, because SQL requires it for columns
            // outside an aggregate.
            sql.append(", ").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            sql.append(" from notafiscal a ");
            // Left joins keep invoice rows even when a related row is missing; the material and
            // material-type predicates added later drop rows whose joined columns are null, since
            // null never satisfies an in list.
            sql.append("  left join entidade ent on ent.fil_codigo = a.fil_codigo and ent.ent_codigo = a.ent_codigo ");
            sql.append("  left join notafiscalmaterial nfm on nfm.fil_codigo = a.fil_codigo and nfm.nfi_codigo = a.nfi_codigo ");
            sql.append("  left join material mat on mat.fil_codigo = nfm.fil_codigo and mat.mat_codigo = nfm.mat_codigo ");
            sql.append("  left join tipomaterial tm on tm.fil_codigo = mat.fil_codigo and tm.tpm_codigo = mat.tpm_codigo ");

            sql.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            
            // The extracted year is compared with a quoted literal; validarCampo has already
            // parsed this text as an integer of at least 1900.
            sql.append(" where extract(YEAR from a.nfi_dataemissao) = '").append(anoInformado()).append("'");
            sql.append("   and upper(nfi_tipo) = upper('").append(NOTA_ENTRADA).append("') ");

            // The column name is written bare and addFiltroFilial completes the predicate with
            // either '= default branch' or 'in (...)', so these two steps must stay together and
            // in this order.
            sql.append(" and a.fil_codigo ");
            addFiltroFilial(sql);

            // Each optional filter writes its column only when something is selected, because
            // addFiltroSelecionado writes nothing for a null selection and a bare column would
            // leave broken SQL.
            if (getSelecionadosFiltro(FILTRO_FORNECEDOR, COLUNA_FILTRO) != null) {
                sql.append("   and a.ent_codigo ");
                addFiltroSelecionado(sql, FILTRO_FORNECEDOR);
            }
            if (getSelecionadosFiltro(FILTRO_MATERIAL, COLUNA_FILTRO) != null) {
                sql.append("   and mat.mat_codigo ");
                addFiltroSelecionado(sql, FILTRO_MATERIAL);
            }
            if (getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, COLUNA_FILTRO) != null) {
                sql.append("   and tm.tpm_codigo ");
                addFiltroSelecionado(sql, FILTRO_TIPO_MATERIAL);
            }
            // Hiding inactive materials also drops invoice rows with no joined material, since a
            // null mat_inativo is not false.
            if (mostraInativos() == false) {
                sql.append(" and mat.mat_inativo = false ");
            }
            // The group by must list every non-aggregated column of the select, so any field added
            // above must be added here too.
            sql.append(" group by mat.mat_codigo, mat.mat_descricao ").append(", ").append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
            // Ordering uses the select alias, so rows come sorted by the upper-cased description.
            sql.append(" order by descricaoMaterial ");
            ResultSet resultSetRelatorio = Conexao.executeQuery(statement, sql.toString());
            // The if/do-while reads each row once; an empty result leaves the model without lines,
            // which is handled further down.
            if (resultSetRelatorio.next()) {
                do {
                    // Values are read by name from camposRelatorio, so every name except
                    // quantidadeMesComValor must be an alias in the select; a missing alias makes
                    // getObject throw and the catch shows the error. quantidadeMesComValor stays
                    // null until the count below fills it.
                    Object[] valorResultado = new Object[camposRelatorio.length];
                    for (int i = 0; i < camposRelatorio.length; i++) {
                        if(!camposRelatorio[i].equalsIgnoreCase("quantidadeMesComValor")) {
                            valorResultado[i] = resultSetRelatorio.getObject(camposRelatorio[i]);
                        }
                    }
                    modelo.addLine(valorResultado);
                } while (resultSetRelatorio.next());
            }

            // conta, por linha, os meses com quantidade maior que zero
            int coluna = modelo.findColumn("quantidadeMesComValor");
            for (int i = 0; i < modelo.getRowCount(); i++) {
                HashMap<String, Object> linha = modelo.getLine(i);

                int contMes = 0;
                // The key decides what counts: every non-null field whose name contains
                // quantidade, other than the count itself, is parsed from its string form.
                // Example: a row with 8 in March, 2 in July and 0 in other months gets 2.
                for (Map.Entry<String, Object> entrada : linha.entrySet()) {
                    if(entrada.getValue() != null && entrada.getKey().contains("quantidade") && !entrada.getKey().equalsIgnoreCase("quantidadeMesComValor")) {
                        double valor = Double.valueOf(entrada.getValue().toString());
                        if(valor > 0) {
                            contMes += 1;
                        }
                    }
                }

                // Writes the count into the column located by name before the loop.
                modelo.setValueAt(contMes, i, coluna);
            }
            
            // This must run only after the data rows are copied into the model, because under JDBC
            // running a new query on the shared statement closes its previous result set.
            StringBuffer relatorio = new StringBuffer();
            relatorio.append("select rel_xml from relatoriosistema where rel_codigo = ");
            // getModuloAcesso parses "0800901100" as a long, so the condition compares with
            // 800901100; the leading zero is dropped.
            relatorio.append(getModuloAcesso());
            ResultSet resultSetLayout = Conexao.executeQuery(statement, relatorio.toString());

            // Empty data is checked before the layout. Each failure branch re-enables the print
            // button; on success, the button is re-enabled only when the preview is closed.
            if (modelo.getRowCount() > 0) {
                if (resultSetLayout.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.50f);
                    // Closing the preview clears the central panel and makes printing available
                    // again.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_ANO, anoInformado());
                    parametros.put(FILTRO_INATIVO, getInativo());
                    // With no branch selected, the report shows the default branch, matching the
                    // '=' predicate that addFiltroFilial builds in that case; the other filter
                    // parameters may be null.
                    parametros.put(FILTRO_FILIAL, getSelecionadosFiltro(FILTRO_FILIAL, COLUNA_FILTRO) != null ? getSelecionadosFiltro(FILTRO_FILIAL, COLUNA_FILTRO) : Variaveis.filialPadrao);
                    parametros.put(FILTRO_FORNECEDOR, getSelecionadosFiltro(FILTRO_FORNECEDOR, COLUNA_FILTRO));
                    parametros.put(FILTRO_MATERIAL, getSelecionadosFiltro(FILTRO_MATERIAL, COLUNA_FILTRO));
                    parametros.put(FILTRO_TIPO_MATERIAL, getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, COLUNA_FILTRO));

                    // The layout reads fields by the camposRelatorio names and parameters by the
                    // filter keys, so renaming either breaks the match with the stored XML.
                    gerador.executar(resultSetLayout.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                    resultSetLayout.close();
                    resultSetRelatorio.close();
                } else {
                    Funcoes.mensagem(this, "O layout do relatório não foi encontrado.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                requisitaFocoComponente(FILTRO_ANO);
                habilitaBotaoImprimir(true);
            }

        } catch (Exception e) {
            // Any failure, SQL or otherwise, is shown with the exception text and leaves the print
            // button usable.
            Funcoes.mensagem(this, "Não foi possível gerar o relatório. " + e, Funcoes.MENSAGEM_ERRO);
            habilitaBotaoImprimir(true);
        } finally {
            // Runs on every path through the try, so the statement is closed and the default
            // cursor restored even after an error.
            sql.delete(0, sql.length());
            Conexao.fecharStatement(statement);
            System.gc();
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Retorna "Sim" ou "Não" conforme a opcao de mostrar inativos
     */
    private String getInativo() {
        // Text form of the inactive option, sent to the report as a parameter.
        return (mostraInativos() ? "Sim" : "Não");
    }

    /**
     * Adiciona o filtro de filial
     */
    private void addFiltroFilial(StringBuffer sql) {
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, COLUNA_FILTRO);

        StringBuilder bufFilial = new StringBuilder();
        // A null or empty selection falls back to the default branch, so the query always gets a
        // branch predicate.
        if (nenhumaFilialInformada(filiais)) {
            bufFilial.append(" = ").append(evtevex.comum.Variaveis.filialPadrao);
        } else {
            bufFilial.append(" in (");

            for (int i = 0; i < filiais.length; i++) {
                // Each code is quoted after literalSql doubles its single quotes, and a separator
                // follows every element but the last. Example: codes 1 and 2 produce in ('1',
                // '2').
                bufFilial.append("'").append(literalSql(filiais[i])).append("'");
                if (quantidadeMenorQueTotal(filiais, i)) {
                    bufFilial.append(", ");
                }
            }
            bufFilial.append(")");
        }
        sql.append(bufFilial.toString());
    }

    /**
     * Verifica se alguma filial foi informada
     *
     * @param filiais a serem verificadas.
     * @return verdadeiro se nenhuma filial foi informada, falso c.c.
     */
    private boolean nenhumaFilialInformada(String[] filiais) {
        return filiais == null || filiais.length == 0;
    }

    /**
     * Adiciona o filtro do item selecionado no filtro
     */
    private void addFiltroSelecionado(StringBuffer sql, String filtro) {
        // Reads the selection again by key; for a null selection nothing is written, so callers
        // check for null first and then write the column name.
        String[] selecionados = getSelecionadosFiltro(filtro, COLUNA_FILTRO);
        StringBuffer bufSelecionado = new StringBuffer();
        if (selecionados != null) {
            bufSelecionado.append(" in (");
            for (int i = 0; i < selecionados.length; i++) {
                bufSelecionado.append("'").append(literalSql(selecionados[i])).append("'");
                if (quantidadeMenorQueTotal(selecionados, i)) {
                    bufSelecionado.append(", ");
                }
            }
            bufSelecionado.append(")");
        }
        sql.append(bufSelecionado.toString());
    }

    /**
     * Verifica se o indice nao e o ultimo do array
     *
     * @param selecionados a ser verificado
     * @param i indice atual
     * @return verdadeiro se ainda ha elementos apos o indice, falso c.c.
     */
    private boolean quantidadeMenorQueTotal(String[] selecionados, int i) {
        // For an array of length 3, indexes 0 and 1 return true and index 2 returns false, so no
        // trailing comma is written.
        return (i < selecionados.length - 1);
    }

    /**
     * Duplica as aspas simples do valor para uso dentro de um literal SQL
     */
    private static String literalSql(String valor) {
        // Example: O'Neil becomes O''Neil. Null passes through unchanged, and appending it to the
        // buffer writes the text null between the quotes.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * apagar o componente Splash
     */
    private void apagarSplash(SplashMensagem splashMensagem) {
        if (splashMensagem != null) {
            splashMensagem.apagar();
        }
    }

    /**
     * Valida a tela
     *
     * @return verdadeiro se é valido, c.c falso.
     */
    private boolean validarCampo() {
        // An empty year warns the user, re-enables printing, focuses the field and stops.
        if (Funcoes.textoVazio(anoInformado())) {
            Funcoes.mensagem(this, "O ano deve ser informado.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            requisitaFocoComponente(FILTRO_ANO);
            return false;
        }
        if (Funcoes.textoVazio(anoInformado()) == false) {
            Integer ano = Integer.parseInt(getFiltroTexto(FILTRO_ANO));
            // Years below 1900 are rejected with the same warning, button and focus handling.
            if (ano < 1900) {
                Funcoes.mensagem(this, "Ano inválido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                requisitaFocoComponente(FILTRO_ANO);
                return false;
            }
        }
        return true;
    }

    /**
     * Retorna o ano informado
     *
     * @return ano informado
     */
    private String anoInformado() {
        // Raw text of the year field, used in the query, in the checks and as a report parameter.
        return getFiltroTexto(FILTRO_ANO);
    }

    /**
     * retorna o valor do filtro inativo.
     */
    private boolean mostraInativos() {
        return getFiltroCheck(FILTRO_INATIVO);
    }

    /**
     * retorna o modulo acesso
     */
    static public long getModuloAcesso() {return Long.parseLong("0800901100");}

    /**
     * retorna o modulo configurar
     */
    static public long getModuloConfigurar() {return Long.parseLong("0800901101");}
}
