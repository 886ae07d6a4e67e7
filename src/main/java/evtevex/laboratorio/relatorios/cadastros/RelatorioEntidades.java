/*
 * Builds and previews a listing report of registered entities of one kind (supplier, employee,
 * collector, representative, inspector, responsible or company), chosen by the two constructor
 * arguments. The constructor sets the title bar and adds filter controls that vary by entity kind,
 * and imprimirPressionado later reads those same filters by their key strings. On print it
 * assembles a SQL select over entidade joined to city, neighbourhood and branch tables, copies
 * each row into a grid model whose columns follow the campos array, loads the layout XML from
 * relatoriosistema keyed by getModuloAcesso, and hands model and filter values to Gerador for
 * preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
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

public class RelatorioEntidades extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Report kinds. Only TIPO_CADASTRO gets a title bar and real module codes; any other value
     * gets no title bar and -1 from both static lookup methods.
     */
    public static int TIPO_CADASTRO = 1;
    public static int TIPO_MALADIRETA = 2;

    /**
     * Entity kinds tested in if/else cascades throughout the class; a value other than 1 to 5 or 7
     * falls into each cascade's final else and is treated as a responsible person (title, module
     * codes and ent_tipo "P").
     */
    public static int TIPO_ENTIDADE_FORNECEDOR = 1;
    public static int TIPO_ENTIDADE_FUNCIONARIO = 2;
    public static int TIPO_ENTIDADE_COLETADOR = 3;
    public static int TIPO_ENTIDADE_REPRESENTANTE = 4;
    public static int TIPO_ENTIDADE_FISCAL = 5;
    public static int TIPO_ENTIDADE_RESPONSAVEL = 6;
    public static int TIPO_ENTIDADE_EMPRESA = 7;

    /**
     * Defaults only; the constructor always overwrites both, and imprimirPressionado branches on
     * them to know which filters exist.
     */
    private int tipoRelatorio = TIPO_CADASTRO;
    private int tipoEntidade = TIPO_ENTIDADE_FORNECEDOR;

    /**
     * Index 0 ("Código") is the default choice and also the fallback ordering; indices 1 and 2 are
     * matched by text when building the order by clause.
     */
    private final String[] ordem = {"Código", "Razão Social", "Fantasia"};
    private final String[] estados = ArraysUtil.concatenar(new String[]{"Todos"}, ConstantesGerais.ESTADOS);
    private final String[] tiposFornecedores = {"Todos", Tipos.getTipoFornecedor("P"), Tipos.getTipoFornecedor("S"), Tipos.getTipoFornecedor("A"), Tipos.getTipoFornecedor("E")};
    /**
     * Index 1 maps back to ent_tipopessoa F and index 2 to J when the print query is built.
     */
    private final String[] tiposEmpresas = {"Todos", Tipos.getTipoEmpresa("F"), Tipos.getTipoEmpresa("J")};
    /**
     * Filter keys identify the controls added in the constructor; several of them are also used as
     * keys of the variable map given to Gerador, so a report layout that reads them depends on
     * these exact strings.
     */
    private final String FILTRO_EMPRESA = "filtroEmpresa";
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_CIDADE = "filtroCidade";
    private final String FILTRO_ESTADO = "filtroEstado";
    private final String FILTRO_BAIRRO = "filtroBairro";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_INATIVO = "filtroInativo";
    private final String FILTRO_TIPO_FORNECEDOR = "filtroTipoFornecedor";
    private final String FILTRO_TIPO_EMPRESA = "filtroTipoEmpresa";

    /**
     * Date range keys, registered only for the company kind.
     */
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";

    /**
     * Column order for both the grid model and the configurator. Each row value is fetched with
     * rs.getObject by this name, so every entry, including those from Constantes.CAMPOS_FILIAL,
     * needs a matching column alias in the select, or JDBC throws and the print ends in the catch
     * block.
     */
    protected final static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoEntidade", "razaoSocialEntidade", "fantasiaEntidade",
        "dataNascimentoEntidade", "cpfCnpjEntidade", "rgIEEntidade", "enderecoEntidade",
        "complementoEntidade", "cepEntidade", "foneEntidade", "faxEntidade", "celularEntidade",
        "contatoEntidade", "foneContatoEntidade", "emailEntidade", "siteEntidade", "cargoEntidade", "senhaWebEntidade",
        "numeroEnderecoEntidade", "tipoLogradouroEntidade", "codigoCidade", "descricaoCidade", "estadoCidade", "codigoBairro", "descricaoBairro",
        "inativoEntidade", "tipoFornecedor", "tipoPessoa"});

    /**
     * Stores the two kinds first, because the title bar, the filter set and the module codes below
     * all depend on them.
     */
    public RelatorioEntidades(int tipoRelatorio, int tipoEntidade) {
        super();

        setName("RelatorioEntidades");

        this.tipoRelatorio = tipoRelatorio;
        this.tipoEntidade = tipoEntidade;

        // The final else covers the responsible kind and any unknown entity value alike.
        if (tipoRelatorio == TIPO_CADASTRO) {
            if (tipoEntidade == TIPO_ENTIDADE_FORNECEDOR) {
                montaBarraDescricao("Relatório de fornecedor", "Listagem dos fornecedores cadastrados", "relatorios/rel_cad_fornecedor.jpg");
            } else if (tipoEntidade == TIPO_ENTIDADE_EMPRESA) {
                montaBarraDescricao("Relatório da empresa", "Listagem das empresas cadastradas", "relatorios/rel_cad_fornecedor.jpg");
            } else if (tipoEntidade == TIPO_ENTIDADE_FUNCIONARIO) {
                montaBarraDescricao("Relatório de funcionários", "Listagem dos funcionários cadastrados", "relatorios/rel_cad_funcionario.jpg");
            } else if (tipoEntidade == TIPO_ENTIDADE_COLETADOR) {
                montaBarraDescricao("Relatório de coletadores", "Listagem dos coletadores cadastrados", "relatorios/rel_coletador.jpg");
            } else if (tipoEntidade == TIPO_ENTIDADE_REPRESENTANTE) {
                montaBarraDescricao("Relatório de representantes", "Listagem dos representantes cadastrados", "relatorios/rel_cad_representante.jpg");
            } else if (tipoEntidade == TIPO_ENTIDADE_FISCAL) {
                montaBarraDescricao("Relatório de fiscais", "Listagem dos fiscais cadastrados", "relatorios/rel_cad_fiscal.jpg");
            } else {
                montaBarraDescricao("Relatório de responsáveis", "Listagem dos responsáveis cadastrados", "relatorios/rel_cad_responsavel.jpg");
            }
        }

        // Registers this form as its own print listener, which is how imprimirPressionado is
        // reached.
        adicionaRelatorioListener(this);

        // Branch filter shared by every kind; when nothing is selected the print falls back to
        // Variaveis.filialPadrao.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // Companies get a company picker and no address filters; every other kind gets city,
        // neighbourhood and state. The lookup lists are limited to rows of the default branch,
        // independent of the branch filter.
        if (tipoEntidade == TIPO_ENTIDADE_EMPRESA) {
            adicionaItemFiltro(FILTRO_EMPRESA, "Empresa", "entidade", "fil_codigo = " + Variaveis.filialPadrao, 1,
                    new String[]{"ent_codigo", "ent_razaosocial", "ent_cpfcnpj"},
                    new String[]{"Código", "Razão Social", "CNPJ"}, new int[]{70, 0, 150});
        } else {
            adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1,
                    new String[]{"cid_codigo", "cid_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
            adicionaItemFiltro(FILTRO_BAIRRO, "Bairro", "bairro", "fil_codigo = " + Variaveis.filialPadrao, 1,
                    new String[]{"bai_codigo", "bai_descricao"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
            adicionaFiltroCombo(FILTRO_ESTADO, "Estado:", estados, 0);
        }
        
        // Only suppliers and companies have a type combo; imprimirPressionado reads each combo
        // under the same kind test.
        if (tipoEntidade == TIPO_ENTIDADE_FORNECEDOR) {
            adicionaFiltroCombo(FILTRO_TIPO_FORNECEDOR, "Tipo:", tiposFornecedores, 0);
        } else if(tipoEntidade == TIPO_ENTIDADE_EMPRESA) {
            adicionaFiltroCombo(FILTRO_TIPO_EMPRESA, "Tipo:", tiposEmpresas, 0);
        }
        
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem", ordem, 0);
        
        // The registration date range exists only for companies, matching the else branch that
        // reads it at print time.
        if(tipoEntidade == TIPO_ENTIDADE_EMPRESA) {
            adicionaFiltroData(FILTRO_DATA_INICIAL, "Dt.Cadastro inicial:");
            adicionaFiltroData(FILTRO_DATA_FINAL, "Dt.Cadastro final:");
        }
        
        // Unchecked by default, so inactive entities are hidden unless the user opts in.
        adicionaFiltroCheck(FILTRO_INATIVO, "Apresenta Inativos", false);

        // Both codes come from the static lookups; for every cadastro kind the configuration code
        // is the access code plus one, e.g. supplier 812500101 against 812500100.
        setModuloConfigurar(pegaModuloConfiguracao(tipoRelatorio, tipoEntidade));
        setModuloAcesso(getModuloAcesso(tipoRelatorio, tipoEntidade));

        setCamposConfigurador(campos);
    }

    /**
     * Returns a fixed configuration code per entity kind for cadastro reports and -1 for any other
     * report kind; unknown entity values get the responsible-person code 812500601.
     */
    public static long pegaModuloConfiguracao(int tipoRelatorio, int tipoEntidade) {
        if (tipoRelatorio == TIPO_CADASTRO) {
            if (tipoEntidade == TIPO_ENTIDADE_FORNECEDOR) {
                return 812500101;
            } else if (tipoEntidade == TIPO_ENTIDADE_FUNCIONARIO) {
                return 812500201;
            } else if (tipoEntidade == TIPO_ENTIDADE_COLETADOR) {
                return 812500301;
            } else if (tipoEntidade == TIPO_ENTIDADE_REPRESENTANTE) {
                return 812500401;
            } else if (tipoEntidade == TIPO_ENTIDADE_FISCAL) {
                return 812500501;
            } else if (tipoEntidade == TIPO_ENTIDADE_EMPRESA) {
                return 812501101;
            } else {
                return 812500601;
            }
        } else {
            return -1;
        }
    }

    /**
     * Builds the query from the current filters, fills the grid model, fetches the stored layout
     * and starts the preview; every path that ends without a preview re-enables the print button.
     */
    @Override
    public void imprimirPressionado() {
        Statement st;
        ResultSet rs;
        StringBuilder buf;
        String[] filiais;
        String[] cidade = null;
        String[] bairro = null;
        String[] empresa;
        ModeloGridTable modelo;
        Object[] o;
        Gerador gerador;
        Map<String, Object> var;

        String dataInicial;
        String dataFinal;
        
        // Wait cursor for the whole query and render; it is reset after the try block, so it is
        // restored on the exception path as well.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            st = Conexao.getStatement();

            // Each alias in this select is the name that campos and the row loop use to read the
            // value back.
            buf = new StringBuilder("select a.ent_codigo as codigoEntidade, ");
            buf.append("a.ent_razaosocial as razaoSocialEntidade, a.ent_fantasia as fantasiaEntidade, ");
            buf.append("a.ent_datanascimento as dataNascimentoEntidade, a.ent_cpfcnpj as cpfCnpjEntidade, ");
            buf.append("a.ent_rgie as rgIEEntidade, ");
            buf.append("a.ent_endereco as enderecoEntidade, a.ent_complemento as complementoEntidade, a.ent_cep as cepEntidade, ");
            buf.append("a.ent_numeroendereco as numeroEnderecoEntidade, a.ent_tipologradouroendereco as tipoLogradouroEntidade,  ");
            buf.append("a.ent_fone as foneEntidade, a.ent_fax as faxEntidade, a.ent_celular as celularEntidade, ");
            buf.append("a.ent_nomecontato as contatoEntidade, a.ent_fonecontato as foneContatoEntidade, ");
            buf.append("a.ent_email as emailEntidade, a.ent_site as siteEntidade, ");
            buf.append("a.ent_cargo as cargoEntidade, a.ent_senhaweb as senhaWebEntidade, a.ent_tipofornecedor as tipoFornecedor, ");
            buf.append("a.ent_inativo as inativoEntidade, ");
            buf.append("a.ent_tipopessoa as tipoPessoa, ");
            buf.append("a.ent_datahora as filtroDataInicial ,");
            buf.append("a.ent_datahora as filtroDataFinal ,");

            buf.append("b.cid_codigo as codigoCidade, ");
            buf.append("b.cid_nome as descricaoCidade, ");
            buf.append("b.cid_uf as estadoCidade, ");

            buf.append("c.bai_codigo as codigoBairro, ");
            buf.append("c.bai_descricao as descricaoBairro, ");
            
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, ");
            buf.append("filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ");
            buf.append("filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, ");
            buf.append("filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, ");
            buf.append("filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ");

            buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, ");
            buf.append("cidadefilial.cid_uf as estadoCidadeFilial, ");
            buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            
            buf.append("from entidade a ");

            // Left joins keep entities that lack a city, neighbourhood or branch row, with nulls
            // in those columns; cities and neighbourhoods are joined on branch plus code because
            // their keys are per branch.
            buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
            buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            // A null result means nothing was picked; the default branch is used so the where
            // clause is never empty.
            filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }

            // Branch codes are appended unquoted and comma separated, e.g. {"1","3"} gives " where
            // a.fil_codigo in (1, 3 )".
            buf.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                buf.append(filiais[i]);
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(" )");

            // For companies cidade and bairro stay null, which later turns their report variables
            // into empty strings.
            if(tipoEntidade != TIPO_ENTIDADE_EMPRESA) {
                cidade = getSelecionadosFiltro(FILTRO_CIDADE, 0);
                if (cidade != null) {
                    buf.append(" and a.cid_codigo in (");
                    for (int i = 0; i < cidade.length; i++) {
                        buf.append(cidade[i]);
                        if (i < cidade.length - 1) {
                            buf.append(", ");
                        }
                    }
                    buf.append(") ");
                }
    
                bairro = getSelecionadosFiltro(FILTRO_BAIRRO, 0);
                if (bairro != null) {
                    // Neighbourhood codes are quoted as strings, unlike city codes, e.g. {"5","7"}
                    // gives " and a.bai_codigo in ('5', '7' ) ".
                    buf.append(" and a.bai_codigo in ('");
                    for (int i = 0; i < bairro.length; i++) {
                        buf.append(bairro[i]);
                        if (i < bairro.length - 1) {
                            buf.append("', '");
                        }
                    }
                    buf.append("' ) ");
                }
    
                if (!getFiltroCombo(FILTRO_ESTADO).equals(estados[0])) {
                    buf.append(" and b.cid_uf = '");
                    buf.append(getFiltroCombo(FILTRO_ESTADO));
                    buf.append("'");
                }
            } else {
                // Each bound is applied only when present and accepted by Funcoes.verificaData, so
                // either can be set alone for an open-ended range; the date is reformatted as
                // MM/dd/yyyy and compared with ent_datahora cast to a date, making both ends
                // inclusive.
                dataInicial = getFiltroData(FILTRO_DATA_INICIAL);
                dataFinal = getFiltroData(FILTRO_DATA_FINAL);
                
                if (dataInicial != null && Funcoes.verificaData(dataInicial)) {
                    buf.append(" and cast(ent_datahora as date) >='");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", dataInicial));
                    buf.append("'");
                }

                if (dataFinal != null && Funcoes.verificaData(dataFinal)) {
                    buf.append(" and cast(ent_datahora as date) <='");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", dataFinal));
                    buf.append("'");
                }
                
                // Restricts to the chosen company codes, appended unquoted like the branch codes.
                empresa = getSelecionadosFiltro(FILTRO_EMPRESA, 0);
                if (empresa != null) {
                    buf.append(" and a.ent_codigo in (");
                    for (int i = 0; i < empresa.length; i++) {
                        buf.append(empresa[i]);
                        if (i < empresa.length - 1) {
                            buf.append(", ");
                        }
                    }
                    buf.append(") ");
                }
            }

            if (tipoEntidade == TIPO_ENTIDADE_EMPRESA && !getFiltroCombo(FILTRO_TIPO_EMPRESA).equals(tiposEmpresas[0])) {
                if (getFiltroCombo(FILTRO_TIPO_EMPRESA).equals(tiposEmpresas[1])) {
                    buf.append(" and a.ent_tipopessoa = '").append("F").append("' ");
                } else if (getFiltroCombo(FILTRO_TIPO_EMPRESA).equals(tiposEmpresas[2])) {
                    buf.append(" and a.ent_tipopessoa = '").append("J").append("' ");
                }
            }

            if (tipoEntidade == TIPO_ENTIDADE_FORNECEDOR && !getFiltroCombo(FILTRO_TIPO_FORNECEDOR).equals(tiposFornecedores[0])) {
                if (getFiltroCombo(FILTRO_TIPO_FORNECEDOR).equals(tiposFornecedores[1])) {
                    buf.append(" and a.ent_tipofornecedor = '").append("P").append("' ");
                } else if (getFiltroCombo(FILTRO_TIPO_FORNECEDOR).equals(tiposFornecedores[2])) {
                    buf.append(" and a.ent_tipofornecedor = '").append("S").append("' ");
                } else if (getFiltroCombo(FILTRO_TIPO_FORNECEDOR).equals(tiposFornecedores[3])) {
                    buf.append(" and a.ent_tipofornecedor = '").append("A").append("' ");
                } else {
                    buf.append(" and a.ent_tipofornecedor = '").append("E").append("' ");
                }
            }

            // Always applied: the one-letter code from converterParaTipoEntidade is what separates
            // suppliers, employees and the rest within the shared entidade table.
            buf.append(" and a.ent_tipo = '").append(converterParaTipoEntidade(tipoEntidade)).append("' ");
            // A null ent_inativo counts as active, so such rows appear whether or not the box is
            // checked.
            if(!getFiltroCheck(FILTRO_INATIVO)) {
                buf.append(" and (a.ent_inativo = false or a.ent_inativo is null) ");
            }

            // Rows are always grouped by branch first; the name orders use upper() so sorting
            // ignores letter case.
            buf.append(" order by a.fil_codigo, ");
            if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("upper(a.ent_razaosocial)");
            } else if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append("upper(a.ent_fantasia)");
            } else {
                buf.append("a.ent_codigo");
            }

            rs = Conexao.executeQuery(st, buf.toString());

            // The first next() both tests for rows and positions on row one, which is why the loop
            // is a do-while; an empty result shows a warning and skips the layout lookup.
            if (rs.next()) {
                modelo = new ModeloGridTable(campos);
                do {
                    o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Two coded columns are translated through Tipos before display; every
                        // other column is copied as returned by the driver.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroEntidade")) {
                            o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else if (campos[i].equalsIgnoreCase("tipoFornecedor")) {
                            o[i] = Tipos.getTipoFornecedor(rs.getString(campos[i]));
                        } else {
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());
                
                // The buffer is reused for the layout query, keyed by the access code, e.g.
                // supplier gives rel_codigo = 812500100 since the parsed long drops the leading
                // zero.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso(tipoRelatorio, tipoEntidade));

                rs = Conexao.executeQuery(st, buf.toString());

                // With no layout row for this code nothing is shown; the print button is simply
                // re-enabled.
                if (rs.next()) {
                    gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview empties panelCentro and re-enables printing, so a new
                    // report can be generated afterwards.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Filter values handed to the layout as named variables, keyed by the filter
                    // key strings.
                    var = new HashMap<>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_ESTADO, getFiltroCombo(FILTRO_ESTADO));
                    
                    // The supplier type is passed only for suppliers, the one kind that has that
                    // combo.
                    if(tipoEntidade == TIPO_ENTIDADE_FORNECEDOR) {
                        var.put(FILTRO_TIPO_FORNECEDOR, getFiltroCombo(FILTRO_TIPO_FORNECEDOR));
                    }

                    // Branch, city and neighbourhood selections are joined with ", " without
                    // quotes; an absent selection yields an empty string rather than a missing
                    // key.
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());

                    buf.delete(0, buf.length());
                    if (cidade != null) {
                        for (int i = 0; i < cidade.length; i++) {
                            buf.append(cidade[i]);
                            if (i < cidade.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_CIDADE, buf.toString());

                    buf.delete(0, buf.length());
                    if (bairro != null) {
                        for (int i = 0; i < bairro.length; i++) {
                            buf.append(bairro[i]);
                            if (i < bairro.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_BAIRRO, buf.toString());

                    // The second result set is still positioned on the layout row, so rel_xml is
                    // read from it here.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);

                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any exception, from SQL building, the driver or the generator, is shown to the user
            // and the print button is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Maps an entity kind to the ent_tipo letter stored in entidade; any unmatched value returns
     * "P", the same default as the title and module-code cascades.
     */
    private String converterParaTipoEntidade(int tipoEntidade) {
        if (tipoEntidade == TIPO_ENTIDADE_FORNECEDOR) {
            return "F";
        } else if (tipoEntidade == TIPO_ENTIDADE_FUNCIONARIO) {
            return "U";
        } else if (tipoEntidade == TIPO_ENTIDADE_EMPRESA) {
            return "E";
        } else if (tipoEntidade == TIPO_ENTIDADE_COLETADOR) {
            return "C";
        } else if (tipoEntidade == TIPO_ENTIDADE_REPRESENTANTE) {
            return "R";
        } else if (tipoEntidade == TIPO_ENTIDADE_FISCAL) {
            return "I";
        } else {
            return "P";
        }
    }

    /**
     * Returns the access code per entity kind for cadastro reports and -1 otherwise; parsing
     * strings like "0812500100" yields 812500100, which also serves as rel_codigo when the layout
     * is looked up.
     */
    public static long getModuloAcesso(int tipoRelatorio, int tipoEntidade) {
        if (tipoRelatorio == TIPO_CADASTRO) {
            if (tipoEntidade == TIPO_ENTIDADE_FORNECEDOR) {
                return Long.parseLong("0812500100");
            } else if (tipoEntidade == TIPO_ENTIDADE_FUNCIONARIO) {
                return Long.parseLong("0812500200");
            } else if (tipoEntidade == TIPO_ENTIDADE_COLETADOR) {
                return Long.parseLong("0812500300");
            } else if (tipoEntidade == TIPO_ENTIDADE_REPRESENTANTE) {
                return Long.parseLong("0812500400");
            } else if (tipoEntidade == TIPO_ENTIDADE_FISCAL) {
                return Long.parseLong("0812500500");
            } else if (tipoEntidade == TIPO_ENTIDADE_EMPRESA) {
                return Long.parseLong("0812501100");
            } else {
                return Long.parseLong("0812500600");
            }
        } else {
            return -1;
        }
    }
}
