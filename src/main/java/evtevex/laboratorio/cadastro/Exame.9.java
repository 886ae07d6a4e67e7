package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.service.cadastro.exame.ExameMatColetaLabExternoService;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.Registro;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Cadastro form for exams. Each save method below writes rows for the exam's child tables through
 * one shared SalvaDados: it clears it, sets the table, adds fields and passes the result to
 * DBUtil.gravaAutoCopia with "fil_codigo" and ParametrosGerais.getCopiaExame().
 */
public class Exame extends FrmCadPadrao implements ActionListener {
    private ModeloGridTable modeloDestinoPadrao = null;

    private ExameService exameService = null;

    private String xmlTagsResultado = null;

    /**
     * Writes the breakdown rows kept in listaLabExternoDesmPai, taking fil_codigo and every other
     * key from each record rather than from Variaveis.filialPadrao. An empty list writes nothing.
     */
    private void salvaLigacaoDesmPai(Statement statement, SalvaDados salvar, List<Registro> listaLabExternoDesmPai)
            throws SQLException, SalvaDadosException {
        if (!listaLabExternoDesmPai.isEmpty()) {
            for (Registro desm : listaLabExternoDesmPai) {
                salvar.limpar();
                salvar.setTabela("examematcoletalabextdesm");
                salvar.adicionaCampo("fil_codigo", 2, false, true, desm.getString("fil_codigo"));
                salvar.adicionaCampo("exa_kodigo", 0, false, true,
                        StringUtil.textoDBEscape(desm.getString("exa_kodigo")));
                salvar.adicionaCampo("exa_codigo", 0, false, true,
                        StringUtil.textoDBEscape(desm.getString("exa_codigo")));
                salvar.adicionaCampo("mco_kodigo", 2, false, true, desm.getString("mco_kodigo"));
                salvar.adicionaCampo("mco_codigo", 2, false, true, desm.getString("mco_codigo"));
                salvar.adicionaCampo("lae_codigo", 2, false, true, desm.getString("lae_codigo"));
                salvar.adicionaCampo("eed_condicao", 0, false, true,
                        StringUtil.textoDBEscape(desm.getString("eed_condicao")));
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
            // The list is emptied after its rows are written, so a second call with the same list
            // writes nothing again.
            listaLabExternoDesmPai.clear();
        }
    }

    private void salvaTagsResultadoAnterior(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException {
        // só cadastra as tags de resultado anterior caso o xml das tags não esteja vazio.
        if (!Funcoes.textoVazio(xmlTagsResultado)) {
            // recupera a lista de tags do xml.
            String listaTags = StringUtil.getValor(xmlTagsResultado, "LISTA_TAGS_RESULTADO");
            // Each TAG_RESULTADO element found inside LISTA_TAGS_RESULTADO becomes one row in
            // tagsresultadoanterior.
            String[] tags = StringUtil.getValores(listaTags, "TAG_RESULTADO");

            // itera a lista de tags a salvar.
            for (String tag : tags) {
                String nome = StringUtil.getValor(tag, "NOME");
                // Boolean.parseBoolean gives true only for "true" in any case, so a missing or
                // different EXCLUIDA value is stored as false.
                boolean excluido = Boolean.parseBoolean(StringUtil.getValor(tag, "EXCLUIDA"));

                // atualiza o registro da tag no banco, através da inserção.
                salvar.limpar();
                salvar.setTabela("tagsresultadoanterior");
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar.adicionaCampo("tag_nome", 0, false, true, StringUtil.textoDBEscape(nome));
                salvar.adicionaCampo("tag_excluido", 4, false, true, excluido);

                // testa se easy copy esta sendo usado esse exame.
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
        }
    }

    /**
     * Writes one examecoletadestino row per grid row. modeloDestinoPadrao must be set before this
     * runs, and an empty grid writes nothing.
     */
    private void salvaExameColetaDestino(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException {
        for (int i = 0; i < modeloDestinoPadrao.getRowCount(); i++) {
            // Column 0 holds the coleta code and column 2 the destino code; column 1 is not
            // stored. Both cells are cast to String.
            String codigoColeta = (String) modeloDestinoPadrao.getValueAt(i, 0);
            String codigoDestino = (String) modeloDestinoPadrao.getValueAt(i, 2);
            salvar.limpar();
            salvar.setTabela("examecoletadestino");
            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
            salvar.adicionaCampo("col_codigo", 0, false, true, StringUtil.textoDBEscape(codigoColeta));
            salvar.adicionaCampo("des_codigo", 0, false, true, StringUtil.textoDBEscape(codigoDestino));

            // testa se easy copy esta sendo usado esse exame
            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        }
    }

    /**
     * Writes the layouts of one material and, under each layout, its method rows and their
     * uncertainty rows. Every inner row repeats the layout's identifying values.
     */
    private void salvaExameLayout(Statement statement, SalvaDados salvar, String codigo, DadosModelo dados)
            throws SQLException, SalvaDadosException {
        for (int ilayout = 0; ilayout < dados.getCountModelos(); ilayout++) {
            Modelos layout = dados.getModelos(ilayout);
            salvar.limpar();
            salvar.setTabela("examelayout");
            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
            salvar.adicionaCampo("mco_codigo", 2, false, true, dados.getCodMatCol());
            salvar.adicionaCampo("lay_codigo", 2, false, true, layout.getCodigo());
            salvar.adicionaCampo("ela_idadeini", 2, false, true, layout.getIdadeMin());
            salvar.adicionaCampo("ela_idadefim", 2, false, true, layout.getIdadeMax());
            // Only the first character of the age type is stored, e.g. a type starting with "X" is
            // stored as "X". An empty or null type fails here.
            salvar.adicionaCampo("ela_idadeinitipo", 0, false, true,
                    StringUtil.textoDBEscape(layout.getTipoIdadeMin().substring(0, 1)));
            salvar.adicionaCampo("ela_idadefimtipo", 0, false, true,
                    StringUtil.textoDBEscape(layout.getTipoIdadeMax().substring(0, 1)));
            salvar.adicionaCampo("ela_padrao", 4, true, false, layout.getPadrao());

            // testa se easy copy esta sendo usado esse exame.
            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

            // grava dados referentes ao metodo
            for (int j = 0; j < layout.getCountMetodoModelo(); j++) {
                MetodoModelo modelo = layout.getMetodoModelo(j);
                salvar.limpar();
                // The key columns repeat the values of the examelayout row written just above. A
                // change to how those are built must be mirrored here and in
                // examelayoutmetodoincerteza.
                salvar.setTabela("examelayoutmetodo");
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar.adicionaCampo("mco_codigo", 2, false, true, dados.getCodMatCol());
                salvar.adicionaCampo("lay_codigo", 2, false, true, layout.getCodigo());
                salvar.adicionaCampo("ela_idadeini", 2, false, true, layout.getIdadeMin());
                salvar.adicionaCampo("ela_idadefim", 2, false, true, layout.getIdadeMax());
                salvar.adicionaCampo("ela_idadeinitipo", 0, false, true,
                        StringUtil.textoDBEscape(layout.getTipoIdadeMin().substring(0, 1)));
                salvar.adicionaCampo("ela_idadefimtipo", 0, false, true,
                        StringUtil.textoDBEscape(layout.getTipoIdadeMax().substring(0, 1)));
                salvar.adicionaCampo("met_codigo", 2, false, true, modelo.getCodigoMetodo());
                salvar.adicionaCampo("elm_formato", 0, true, false,
                        StringUtil.textoDBEscape(modelo.getModelo(), true, true));
                salvar.adicionaCampo("elm_mapa", 0, true, false, StringUtil.textoDBEscape(modelo.getMapa()));
                salvar.adicionaCampo("elm_normal", 0, true, false,
                        StringUtil.textoDBEscape(modelo.getNormal()));
                salvar.adicionaCampo("elm_exportartexto", 0, true, false,
                        StringUtil.textoDBEscape(modelo.getXmlExportarTexto()));
                salvar.adicionaCampo("elm_dadosbrutos", 0, true, false,
                        StringUtil.textoDBEscape(modelo.getDadosBrutos()));

                // testa se easy copy esta sendo usado esse exame.
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

                // incerteza
                ArrayList<Incerteza> listaIncerteza = null;
                // A null or empty uncertainty list writes no uncertainty rows for this method.
                if ((modelo.getIncerteza() != null) && (modelo.getIncerteza().size() > 0)) {
                    for (Incerteza incerteza : modelo.getIncerteza()) {
                        salvar.limpar();
                        salvar.setTabela("examelayoutmetodoincerteza");
                        salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                        salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                        salvar.adicionaCampo("mco_codigo", 2, false, true, dados.getCodMatCol());
                        salvar.adicionaCampo("lay_codigo", 2, false, true, layout.getCodigo());
                        salvar.adicionaCampo("ela_idadeini", 2, false, true, layout.getIdadeMin());
                        salvar.adicionaCampo("ela_idadefim", 2, false, true, layout.getIdadeMax());
                        salvar.adicionaCampo("ela_idadeinitipo", 0, false, true,
                                StringUtil.textoDBEscape(layout.getTipoIdadeMin().substring(0, 1)));
                        salvar.adicionaCampo("ela_idadefimtipo", 0, false, true,
                                StringUtil.textoDBEscape(layout.getTipoIdadeMax().substring(0, 1)));
                        salvar.adicionaCampo("met_codigo", 2, false, true, modelo.getCodigoMetodo());
                        // eli_ordem is taken from the item's own counter, not from its position in
                        // the list.
                        salvar.adicionaCampo("eli_ordem", 2, true, false, incerteza.getContador());
                        salvar.adicionaCampo("eli_descricao", 0, true, false,
                                StringUtil.textoDBEscape(incerteza.getDescricao()));
                        salvar.adicionaCampo("eli_xml", 0, true, false, StringUtil.textoDBEscape(incerteza.getXml()));
                        // testa se easy copy esta sendo usado esse exame.
                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
                    }
                }
            }
        }
    }

    private void salvaExameMatConvenio(Statement statement, SalvaDados salvar, String codigo, DadosModelo dados)
            throws SQLException, SalvaDadosException {
        // grava dados referentes aos convenios
        if (dados.getCountConvenios() > 0) {
            // The table is set only once before the loop. Every row therefore depends on limpar
            // keeping the table name.
            salvar.setTabela("examesmatconvenio");
            for (int iconvenio = 0; iconvenio < dados.getCountConvenios(); iconvenio++) {
                Convenios convenio = dados.getConvenios(iconvenio);
                salvar.limpar();
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar.adicionaCampo("mco_codigo", 2, false, true, dados.getCodMatCol());
                salvar.adicionaCampo("con_codigo", 2, false, true, convenio.getCodigo());
                salvar.adicionaCampo("eco_tipo", 0, true, false,
                        StringUtil.textoDBEscape(convenio.getTipoAutorizacao()));
                salvar.adicionaCampo("eco_prazo", 2, true, false, convenio.getPrazo());
                // testa se easy copy esta sendo usado esse exame
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
        }
    }

    /**
     * Método responsavel por desmembrar os exames no labexterno.
     *
     *
     * @param st2 {@link Statement}
     * @param salvar2 {@link SalvaDados}
     * @param codigo {@link String}
     * @param m {@link DadosModelo}
     *
     */
    private void salvaExameMatColetaLabExtDesm(Statement st2, SalvaDados salvar2, String codigo, DadosModelo m) {
        // grava dados referentes aos laboratórios externos
        for (int iinterface = 0; iinterface < m.getCountLabExternos(); iinterface++) {
            LabExternos xl = m.getLabExternos(iinterface);
            salvar2.limpar();
            ArrayList listaDesmembrar = xl.getInterfaceDesmembrar();
            // Declared outside the try so the handler receives the breakdown entry that failed.
            InterfaceDesmembrar id = null;
            for (int k = 0; k < listaDesmembrar.size(); k++) {
                id = (InterfaceDesmembrar) listaDesmembrar.get(k);
                try {
                    salvar2.limpar();
                    salvar2.setTabela("examematcoletalabextdesm");
                    salvar2.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar2.adicionaCampo("exa_kodigo", 0, false, true, StringUtil.textoDBEscape(id.getCodigo()));
                    salvar2.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                    salvar2.adicionaCampo("mco_kodigo", 2, false, true, id.getMaterial().getCodigo());
                    salvar2.adicionaCampo("mco_codigo", 2, false, true, m.getCodMatCol());
                    salvar2.adicionaCampo("lae_codigo", 2, false, true, xl.getLaboratorio());
                    salvar2.adicionaCampo("eed_condicao", 0, false, true,
                            StringUtil.textoDBEscape(id.getCondicaoAmostra()));
                    // testa se easy copy esta sendo usado esse exame
                    DBUtil.gravaAutoCopia(st2, salvar2, "fil_codigo", ParametrosGerais.getCopiaExame());
                } catch (Exception ex) {
                    trataExcecaoDesmLabExterno(xl, id, ex);
                    // Returning stops all remaining breakdown entries of this lab and of every
                    // later lab.
                    return;
                }
            }
        }
    }

    /**
     * Método responsavel por gravar os exames relacionados a um laboratório externo.
     *
     * @param st2 {@link Statement}
     * @param salvar2 {@link SalvaDados}
     * @param listaLabExternoAux {@link List<Registro>}
     * @param codigo {@link String}
     * @param m {@link DadosModelo}
     * @param coletaLabExternoService {@link ExameMatColetaLabExternoService}
     * @throws SQLException
     * @throws SalvaDadosException
     *
     */
    private void salvaExameMatColetaLabExterno(Statement st2, SalvaDados salvar2, List<Registro> listaLabExternoAux,
            String codigo, DadosModelo m, ExameMatColetaLabExternoService coletaLabExternoService)
                    throws SQLException, SalvaDadosException {
        // grava dados referentes aos laboratórios externos
        if (m.getCountLabExternos() > 0) {
            for (int iLabExterno = 0; iLabExterno < m.getCountLabExternos(); iLabExterno++) {
                LabExternos xl = m.getLabExternos(iLabExterno);
                salvar2.limpar();

                // The material and lab codes are turned into strings by concatenation to match the
                // service's parameters.
                if (!coletaLabExternoService.verificaHaAssociacaoExameMaterialLabExterno(Variaveis.filialPadrao, codigo,
                        "" + m.getCodMatCol(), "" + xl.getLaboratorio())) {
                    salvar2.setOperacao(0);
                } else {
                    salvar2.setOperacao(2);
                }

                // Removes the first entry whose exam, filial, material and lab match, compared
                // case-insensitively, e.g. material 3 matches a stored "3". Entries left
                // afterwards are links that are not in the model.
                for (int j = 0; j < listaLabExternoAux.size(); j++) {
                    Registro reg = listaLabExternoAux.get(j);
                    if (reg.getString("exa_codigo").equalsIgnoreCase(codigo)
                            && reg.getString("fil_codigo").equalsIgnoreCase(Variaveis.filialPadrao)
                            && reg.getString("mco_codigo").equalsIgnoreCase(String.valueOf(m.getCodMatCol()))
                            && reg.getString("lae_codigo").equalsIgnoreCase(String.valueOf(xl.getLaboratorio()))) {
                        listaLabExternoAux.remove(j);
                        // Only one entry is removed per lab. Breaking right after the removal also
                        // avoids skipping the element shifted into index j.
                        break;
                    }
                }

                salvar2.limpar();
                salvar2.setTabela("examematcoletalabexterno");
                salvar2.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar2.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar2.adicionaCampo("mco_codigo", 2, false, true, m.getCodMatCol());
                salvar2.adicionaCampo("lae_codigo", 2, false, true, xl.getLaboratorio());
                salvar2.adicionaCampo("ele_xmllabexterno", 0, true, false,
                        StringUtil.textoDBEscape(xl.getXmllabexterno()));
                salvar2.adicionaCampo("ele_padrao", 4, true, false, xl.isPadrao());
                salvar2.adicionaCampo("ele_diasprazo", 2, true, false, xl.getPrazo());
                salvar2.adicionaCampo("ele_valorexame", 2, true, false, xl.getValor());
                salvar2.adicionaCampo("ele_bloqueado", 4, true, false, xl.isBloqueado());
                salvar2.adicionaCampo("met_codigo", 2, true, false, xl.getCodigoMetodo());

                salvar2.setOperacao(0);

                // testa se easy copy esta sendo usado esse exame
                DBUtil.gravaAutoCopia(st2, salvar2, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
        }
    }

    /**
     * Writes each interface row of the material followed by its breakdown rows. It then refreshes
     * the requisition interfaces once, even when the model has no interfaces.
     */
    private void salvaExameMatInterface(Statement st2, SalvaDados salvar2, String codigo, DadosModelo m)
            throws SQLException, SalvaDadosException {
        // grava dados referentes a interfaces
        for (int iinterface = 0; iinterface < m.getCountInterfaces(); iinterface++) {
            Interfaces interfaces = m.getInterfaces(iinterface);
            salvar2.limpar();
            salvar2.setTabela("examematinterface");
            salvar2.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar2.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
            salvar2.adicionaCampo("mco_codigo", 2, false, true, m.getCodMatCol());
            salvar2.adicionaCampo("int_codigo", 2, false, true, interfaces.getCodigo());
            salvar2.adicionaCampo("emi_alternativo", 0, true, false,
                    StringUtil.textoDBEscape(interfaces.getAlternativo()));
            salvar2.adicionaCampo("emi_material", 0, true, false,
                    StringUtil.textoDBEscape(interfaces.getMaterial()));
            salvar2.adicionaCampo("emi_padrao", 4, true, false, interfaces.isPadrao());
            salvar2.adicionaCampo("emi_curva", 4, true, false, interfaces.isCurva());
            salvar2.adicionaCampo("emi_validarresultado", 4, true, false, interfaces.isValidarResultado());
            salvar2.adicionaCampo("emi_bloqueado", 4, true, false, interfaces.isBloquear());
            salvar2.adicionaCampo("emi_arredondarvalor", 2, true, false, interfaces.getCasasDecimais());

            // A method code of -1 or less leaves met_codigo out of the row altogether.
            if (interfaces.getCodigoMetodo() > -1) {
                salvar2.adicionaCampo("met_codigo", 2, true, false, interfaces.getCodigoMetodo());
            }

            // testa se easy copy esta sendo usado esse exame
            DBUtil.gravaAutoCopia(st2, salvar2, "fil_codigo", ParametrosGerais.getCopiaExame());

            // The breakdown rows of an interface are written right after its own row.
            ArrayList listaDesmembrar = interfaces.getInterfaceDesmembrar();
            InterfaceDesmembrar id = null;
            for (int k = 0; k < listaDesmembrar.size(); k++) {
                id = (InterfaceDesmembrar) listaDesmembrar.get(k);
                salvar2.limpar();
                salvar2.setTabela("examematintdesmembrar");
                salvar2.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar2.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar2.adicionaCampo("mco_codigo", 2, false, true, m.getCodMatCol());
                salvar2.adicionaCampo("int_codigo", 2, false, true, interfaces.getCodigo());
                salvar2.adicionaCampo("exa_kodigo", 0, false, true, StringUtil.textoDBEscape(id.getCodigo()));
                salvar2.adicionaCampo("mco_kodigo", 2, false, true, id.getMaterial().getCodigo());
                // emd_ordem is the 0-based position in the interface's breakdown list, so
                // reordering that list changes the stored order.
                salvar2.adicionaCampo("emd_ordem", 2, false, true, k);

                // testa se easy copy esta sendo usado esse exame
                DBUtil.gravaAutoCopia(st2, salvar2, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
        }

        // This call takes the exam code from the model through getCodExame(), not from the codigo
        // argument used for the rows above.
        atualizarInterfaceExameRequisicao(m);
    }

    private void atualizarInterfaceExameRequisicao(DadosModelo m) throws SQLException {
        exameService.atualizarInterfaceExameRequisicao(m.getCodExame(), m.getCodMatCol(), Variaveis.filialPadrao);
    }

    /**
     * Writes the worksheet items of the material. eip_ordem comes from each item, not from its
     * position in the list.
     */
    private void salvaExameMatColetaItemPlanilha(Statement statement, SalvaDados salvar, String codigo, DadosModelo m)
            throws SQLException, SalvaDadosException {
        // grava dados referentes aos itens de planilha de trabalho
        if (m.getCountItensPlanilha() > 0) {
            // As in salvaExameMatConvenio, the table is set once before the loop, so the rows
            // depend on limpar keeping it.
            salvar.setTabela("examematcoletaitemplanilha");
            for (int iG = 0; iG < m.getCountItensPlanilha(); iG++) {
                ItemPlanilha itemPlanilha = m.getItensPlanilha(iG);
                salvar.limpar();
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar.adicionaCampo("mco_codigo", 2, false, true, m.getCodMatCol());
                salvar.adicionaCampo("eip_ordem", 2, false, true, itemPlanilha.getOrdem());
                salvar.adicionaCampo("eip_item", 0, true, false,
                        StringUtil.textoDBEscape(itemPlanilha.getDescricao()));
                // testa se easy copy esta sendo usado esse exame
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
        }
    }

}
