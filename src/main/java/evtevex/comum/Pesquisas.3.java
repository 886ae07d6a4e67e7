package evtevex.comum;
import evtevex.util.Funcoes;

/*
 * Lookup dialogs for registry tables, each opening a search window, applying
 * its columns and filters, and returning the chosen record.
 */
public class Pesquisas {
    /**
     * Opens the ward lookup and returns the chosen row as a Hashtable. It returns null both when
     * novaInstancia gives no window and when nothing is selected, so callers cannot tell the two
     * apart.
     */
    public static java.util.Hashtable ala(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando alas");
        if (p != null) {
            // The shortcut to the registry screen is attached only when the caller asks for it.
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Ala.getModuloAcesso(), "Cadastro de alas");
            }
            p.setSql("select ala_codigo, ala_descricao from alahospital");
            p.removerCampos();
            // Field names passed to adicionaCampo must match the column names or aliases in the
            // select above.
            p.adicionaCampo("ala_codigo", "Código", 0, "", 2);
            p.adicionaCampo("ala_descricao", "Descrição", 0, "", 2);
            // setFiltroInicial and setOrdem name a column by its caption, so the text must equal a
            // caption given to adicionaCampo, accents included.
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // Only rows of the current branch, Variaveis.filialPadrao, are listed. The value is
            // concatenated into the filter text as it stands.
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // The key "ala" must match the one used in gravaPesquisaAnterior below, so the search
            // saved by this lookup is the one offered again. Each method here uses its own key.
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("ala"));
            // The selection is read right after this call, so this code depends on the window
            // having closed by the time setVisible returns.
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                // The advanced search is stored only when a record was chosen. Closing the window
                // without a selection never reaches this save.
                Pesquisas.gravaPesquisaAnterior("ala", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Opens the group lookup for the current branch and returns the chosen row, or null when there
     * is no window or no selection.
     */
    public static java.util.Hashtable grupo(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando grupos");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Grupo.getModuloAcesso(), "Cadastro de grupos");
            }
            p.setSql("select grp_codigo, grp_descricao from grupo");
            p.removerCampos();
            p.adicionaCampo("grp_codigo", "Código", 0, "", 3);
            p.adicionaCampo("grp_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("grupo"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("grupo", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static java.util.Hashtable materialColeta(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando materiais coletados");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.MaterialColeta.getModuloAcesso(), "Cadastro de materiais coletados");
            }
            p.setSql("select mco_codigo, mco_descricao from materialcoleta");
            p.removerCampos();
            p.adicionaCampo("mco_codigo", "Código", 1, "", 3);
            p.adicionaCampo("mco_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("materialColeta"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("materialColeta", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static java.util.Hashtable metodologia(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando metodologia");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Metodologia.getModuloAcesso(), "Cadastro de metodologia");
            }
            p.setSql("select met_codigo, met_descricao from metodologia");
            p.removerCampos();
            p.adicionaCampo("met_codigo", "Código", 1, "", 3);
            p.adicionaCampo("met_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("metodologia"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("metodologia", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static java.util.Hashtable principios(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando princípios");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Principios.getModuloAcesso(), "Cadastro de princípios");
            }
            p.setSql("select prc_codigo, prc_descricao from principios");
            p.removerCampos();
            p.adicionaCampo("prc_codigo", "Código", 1, "", 3);
            p.adicionaCampo("prc_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("principios"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("principios", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Opens the nationality lookup. mostrarCadastro is not read here, so no registry screen is
     * attached.
     */
    public static java.util.Hashtable nacionalidades(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando nacionalidades");
        if (p != null) {
            p.setSql("select nli_codigo, nli_descricao from nacionalidade");
            p.removerCampos();
            p.adicionaCampo("nli_codigo", "Código", 1, "", 3);
            p.adicionaCampo("nli_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            // No fil_codigo filter is set here, so every row of nacionalidade is listed, ordered
            // by code rather than by description.
            p.setOrdem("Código");
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("nacionalidade"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("nacionalidade", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Opens the indigenous ethnicity lookup. mostrarCadastro is not read here, so no registry
     * screen is attached.
     */
    public static java.util.Hashtable etnias(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando etnias indígenas");
        if (p != null) {
            p.setSql("select ein_codigo, ein_descricao from etniaindigena");
            p.removerCampos();
            p.adicionaCampo("ein_codigo", "Código", 1, "", 3);
            p.adicionaCampo("ein_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            // No fil_codigo filter is set here, so every row of etniaindigena is listed, ordered
            // by code rather than by description.
            p.setOrdem("Código");
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("etniaindigena"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("etniaindigena", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Opens the priority lookup. It differs from the others only in also showing pri_impressora as
     * a third column.
     */
    public static java.util.Hashtable prioridade(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando prioridades");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Prioridade.getModuloAcesso(), "Cadastro de prioridade");
            }
            // pri_impressora is selected so that it appears among the Impressora column values.
            p.setSql("select pri_codigo, pri_descricao, pri_impressora from prioridade");
            p.removerCampos();
            p.adicionaCampo("pri_codigo", "Código", 1, "", 3);
            p.adicionaCampo("pri_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("pri_impressora", "Impressora", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("prioridade"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("prioridade", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Opens the recipient lookup for the current branch. When tipo is not empty, results are
     * further restricted to that rec_tipo.
     */
    public static java.util.Hashtable recipiente(java.lang.Object pai, java.lang.String tipo, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando recipientes");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Recipiente.getModuloAcesso(), "Cadastro de recipientes");
            }
            p.setSql("select rec_codigo, rec_descricao from recipientes");
            p.removerCampos();
            p.adicionaCampo("rec_codigo", "Código", 1, "", 3);
            p.adicionaCampo("rec_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // A null or empty tipo adds no type condition, so recipients of every type in the
            // branch are listed.
            if ((tipo != null) && !Funcoes.textoVazio(tipo)) {
                // quotes doubled so the value stays a literal inside the SQL filter
                p.addFiltro(" and upper(rec_tipo) = upper('" + tipo.replace("'", "''") + "')");
            }
            p.setOrdem("Descrição");
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("recipiente"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("recipiente", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Opens the situation lookup. With mostrarInativos false, only rows with sit_inativo false are
     * listed and the Inativo column is left out.
     */
    public static java.util.Hashtable situacao(java.lang.Object pai, boolean mostrarCadastro, boolean mostrarInativos) {
        evtevex.comum.pesquisa.FrmPesquisa p;
        java.lang.String filtro;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando situações");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Situacao.getModuloAcesso(), "Cadastro de situações");
            }
            // The case expression turns the flag into display text: 'SIM' when set, empty
            // otherwise, with a null flag counted as false. The alias keeps the name sit_inativo,
            // which the Inativo column below refers to.
            p.setSql("select sit_codigo, sit_descricao, (case when coalesce(sit_inativo, false) = true then upper('Sim') else '' end) as sit_inativo from situacao ");
            p.removerCampos();
            p.adicionaCampo("sit_codigo", "Código", 1, "", 3);
            p.adicionaCampo("sit_descricao", "Descrição", 0, "", 2);
            if (mostrarInativos) {
                // The Inativo column is added only when inactive rows can appear, since otherwise
                // every row would show an empty value there.
                p.adicionaCampo("sit_inativo", "Inativo", 0, "", 3, 3);
            }
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // The filter is built in a local variable so the optional inactive condition can be
            // appended before setFiltro.
            filtro = "fil_codigo = " + Variaveis.filialPadrao;
            if (!mostrarInativos) {
                // This condition is appended only when inactive rows are hidden. It follows the
                // branch condition with " and", so the branch condition must stay first.
                filtro += " and sit_inativo = false ";
            }
            p.setFiltro(filtro);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("situacao"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("situacao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static java.util.Hashtable tabelaPreco(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando tabelas de preço");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.TabelaPreco.getModuloAcesso(), "Cadastro de tabela de preços");
            }
            p.setSql("select tpe_codigo, tpe_descricao from tabelaprecoexames");
            p.removerCampos();
            p.adicionaCampo("tpe_codigo", "Código", 1, "", 3);
            p.adicionaCampo("tpe_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("tabelaPreco"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("tabelaPreco", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static java.util.Hashtable tipoMaterial(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando tipos de material");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.TipoMaterial.getModuloAcesso(), "Cadastro de tipos de material");
            }
            p.setSql("select tpm_codigo, tpm_descricao from tipomaterial");
            p.removerCampos();
            p.adicionaCampo("tpm_codigo", "Código", 1, "", 3);
            p.adicionaCampo("tpm_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("tipoMaterial"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("tipoMaterial", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static java.util.Hashtable unidadeMedida(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando unidades de medida");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.UnidadeMedida.getModuloAcesso(), "Cadastro de unidades de medida");
            }
            p.setSql("select unm_codigo, unm_descricao from unidademedida");
            p.removerCampos();
            p.adicionaCampo("unm_codigo", "Código", 0, "", 2);
            p.adicionaCampo("unm_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("unidadeMedida"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("unidadeMedida", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static java.util.Hashtable especialidade(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando especialidades");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Especialidade.getModuloAcesso(), "Cadastro de especialidades");
            }
            p.setSql("select esp_codigo, esp_descricao from especialidades");
            p.removerCampos();
            p.adicionaCampo("esp_codigo", "Código", 1, "", 3);
            p.adicionaCampo("esp_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("especialidade"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("especialidade", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Opens the history lookup, showing code, mnemonic and description with markup removed from
     * the description.
     */
    public static java.util.Hashtable historico(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando históricos");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Historico.getModuloAcesso(), "Cadastro de históricos");
            }
            // The description is passed through strip_tags and aliased back to his_descricao. This
            // keeps the name that the Descrição column below asks for.
            p.setSql("select his_codigo, his_mnemonico, strip_tags(his_descricao) as his_descricao from historicos");
            p.removerCampos();
            p.adicionaCampo("his_codigo", "Código", 1, "", 3);
            p.adicionaCampo("his_mnemonico", "Mnemônico", 0, "", 2, 2);
            p.adicionaCampo("his_descricao", "Descrição", 0, "", 2, 2, true, true);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Tags are also stripped on the window side, in addition to the strip_tags call in the
            // query.
            p.setRemoverTagsHTML(true);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("historico"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("historico", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static java.util.Hashtable medicamentos(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando medicamentos");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Medicamento.getModuloAcesso(), "Cadastro de medicamentos");
            }
            p.setSql("select mto_codigo, mto_descricao from medicamentos");
            p.removerCampos();
            p.adicionaCampo("mto_codigo", "Código", 1, "", 3);
            p.adicionaCampo("mto_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("medicamentos"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("medicamentos", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

}
