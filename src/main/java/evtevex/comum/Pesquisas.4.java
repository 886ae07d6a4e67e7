package evtevex.comum;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.laboratorio.cadastro.Coleta;
import evtevex.laboratorio.cadastro.Destino;
import evtevex.laboratorio.cadastro.Feriado;
import evtevex.laboratorio.cadastro.Interface;
import evtevex.laboratorio.cadastro.Material;
import evtevex.laboratorio.cadastro.PrazoEntrega;
import evtevex.laboratorio.cadastro.Setor;
import evtevex.laboratorio.cadastro.UnidadeSaude;
import evtevex.laboratorio.configuracao.Usuario;
import java.util.Hashtable;

/**
 * Classe de uso geral para utilização restrita de pesquisas avancadas bem comum, portanto, pesquisas uteis e simples.
 */
public class Pesquisas {
    // Pesquisas avancadas comuns

    /**
     * Pesquisa de cadastro de prazos de entrega, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable prazoEntrega(Object telaPai, boolean executarCadastro) {
        // A null window makes the method return null, just as when the user selects nothing.
        // Callers cannot tell the two cases apart.
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando prazo de entrega");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(PrazoEntrega.getModuloAcesso(), "Cadastro de prazos de entrega");
            }
            pesExec.setSql("select prz_codigo, prz_descricao from prazoentrega");
            // The columns are added only after this call and after setSql. Each field name passed
            // to adicionaCampo must match a column name or alias in that SQL.
            pesExec.removerCampos();
            pesExec.adicionaCampo("prz_codigo","Código",1,"",3);
            pesExec.adicionaCampo("prz_descricao","Descrição",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            // Sort and initial filter refer to a column by its label as given to adicionaCampo.
            // Renaming a label means changing these strings too.
            pesExec.setOrdem("Descrição");
            // Results are limited to the current default branch. The value is placed directly into
            // the filter text.
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            // The previous advanced search is restored under a per-search key. The same key must
            // be used when saving it back below.
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("prazoEntrega"));
            // The selection is read right after this call, so the call must return only once the
            // window has closed.
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()){
                // The advanced search is saved only when a record was chosen. Cancelling leaves
                // the previously saved search as it was.
                gravaPesquisaAnterior("prazoEntrega", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de cadastro de coletas, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable coleta(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando coletas");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Coleta.getModuloAcesso(), "Cadastro de coletas");
            }
            pesExec.setSql("select col_codigo, col_descricao from coletas");
            pesExec.removerCampos();
            pesExec.adicionaCampo("col_codigo","Código",0,"",2);
            pesExec.adicionaCampo("col_descricao","Descrição",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setOrdem("Descrição");
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("coleta"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("coleta", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de cadastro de destino, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable destino(Object telaPai, boolean executarCadastro) {
        String tituloPesquisa = null;
        // Only the window title depends on the branch type. Branches of type "A" see
        // "modalidades", but the table, columns and registration screen stay the same.
        // Variaveis.tipoFilialPadrao must not be null here, or equals throws before the window
        // opens.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            tituloPesquisa = "Pesquisando modalidades";
        } else {
            tituloPesquisa = "Pesquisando destinos";
        }
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, tituloPesquisa);
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Destino.getModuloAcesso(), "Cadastro de destinos");
            }
            pesExec.setSql("select des_codigo, des_descricao from destino");
            pesExec.removerCampos();
            pesExec.adicionaCampo("des_codigo","Código",0,"",2);
            pesExec.adicionaCampo("des_descricao","Descrição",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setOrdem("Descrição");
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("destino"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("destino", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de cadastro de unidadesaude, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable unidadeSaude(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando unidades de saúde");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(UnidadeSaude.getModuloAcesso(), "Cadastro de Unidades de saúde");
            }
            pesExec.setSql("select uns_codigo, uns_descricao from unidadesaude");
            pesExec.removerCampos();
            pesExec.adicionaCampo("uns_codigo","Código",0,"",2);
            pesExec.adicionaCampo("uns_descricao","Descrição",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setOrdem("Descrição");
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("unidadesaude"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("unidadesaude", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de cadastro de unidadesaude, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param codigoFilial código da filial (não utilizado; a pesquisa usa a filial padrão)
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable unidadeSaude(Object telaPai, String codigoFilial, boolean executarCadastro) {
        // This overload shares the saved-search key "unidadesaude" with the one above. Both
        // restore and save the same advanced search.
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando unidades de saúde");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(UnidadeSaude.getModuloAcesso(), "Cadastro de Unidades de saúde");
            }
            pesExec.setSql("select uns_codigo, uns_descricao from unidadesaude");
            pesExec.removerCampos();
            pesExec.adicionaCampo("uns_codigo","Código",0,"",2);
            pesExec.adicionaCampo("uns_descricao","Descrição",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setOrdem("Descrição");
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("unidadesaude"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("unidadesaude", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de cadastro de feriados, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable feriado(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando feriados");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Feriado.getModuloAcesso(), "Cadastro de feriados");
            }
            // The columns shown come from the adicionaCampo calls below, not from the order in
            // this select.
            pesExec.setSql("select fer_dia, fer_motivo, fer_fixo, fer_dia from feriados");
            pesExec.removerCampos();
            pesExec.adicionaCampo("fer_dia","Dia",2,"##/##/####",3);
            // The column is an SQL expression, not a plain column name. It shows the holiday as
            // two-digit day and month, matching the "##/##" mask, so fixed holidays can be found
            // without the year.
            pesExec.adicionaCampo("to_char(fer_dia,'dd/mm')","Dia/Mês",10,"##/##",3,2,false,false);
            pesExec.adicionaCampo("fer_motivo","Motivo",0,"",2);
            pesExec.adicionaCampo("fer_fixo","Fixo",5,"",3);
            pesExec.setFiltroInicial("Dia",2);
            pesExec.setOrdem("Dia");
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            // Only the holiday search passes false here. By the setter's name, the query does not
            // run when the window opens and waits for the user's first search.
            pesExec.setExecutarAoAbrir(false);
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("feriado"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("feriado", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de cadastro de setor, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable setor(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando setores");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Setor.getModuloAcesso(), "Cadastro de setores");
            }
            pesExec.setSql("select set_codigo, set_descricao, set_sigla from setores");
            pesExec.removerCampos();
            // The code is declared with type 1 and the description with type 0, as in prazoEntrega
            // and the material searches. Other searches declare the code with type 0.
            pesExec.adicionaCampo("set_codigo","Código",1,"",3);
            pesExec.adicionaCampo("set_descricao","Descrição",0,"",2);
            pesExec.adicionaCampo("set_sigla","Sigla",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            pesExec.setOrdem("Descrição");
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("setor"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("setor", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de cadastro de interface, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable interfaces(Object telaPai, boolean executarCadastro) {
        // Inactive interfaces stay hidden by default.
        return interfaces(telaPai, executarCadastro, false);
    }

    /**
     * Pesquisa de cadastro de interface, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     * @param mostrarInativos boolean que indica se deve mostrar interfaces inativas
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable interfaces(Object telaPai, boolean executarCadastro, boolean mostrarInativos) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando interfaces");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Interface.getModuloAcesso(), "Cadastro de interfaces");
            }
            pesExec.setSql("select int_codigo, int_descricao, int_inativo from interface");
            pesExec.removerCampos();
            pesExec.adicionaCampo("int_codigo","Código",1,"",3);
            pesExec.adicionaCampo("int_descricao","Descrição",0,"",2);
            if (mostrarInativos) {
                pesExec.adicionaCampo("int_inativo","Inativo",5,"",3);
            }
            pesExec.setFiltroInicial("Descrição",2);
            if (mostrarInativos) {
                pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            } else {
                // Rows where int_inativo is null count as active. Plain "not int_inativo" would
                // drop them, because NOT applied to NULL yields NULL in SQL. This filter and the
                // "Inativo" column above are both driven by mostrarInativos, so change them
                // together.
                pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao+" and (int_inativo is null or not int_inativo) ");
            }
            // The sort is set after the filter here, as in setor. In the other searches it comes
            // first.
            pesExec.setOrdem("Descrição");
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("interfaces"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("interfaces", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de cadastro de usuários, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable usuario(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando usuários");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Usuario.getModuloAcesso(), "Cadastro de usuários");
            }
            // Unlike the other searches, this one has no branch filter, and the inactive check is
            // part of the base SQL. Users whose usr_inativo is null are left out, because "not
            // NULL" is not true in SQL.
            pesExec.setSql("select usr_codigo, usr_nome from usuario where not usr_inativo");
            pesExec.removerCampos();
            pesExec.adicionaCampo("usr_codigo","Código",0,"",2);
            pesExec.adicionaCampo("usr_nome","Usuário",0,"",2);
            pesExec.setFiltroInicial("Usuário",2);
            pesExec.setOrdem("Usuário");
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("usuario"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("usuario", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }
    
    /**
     * Pesquisa de cadastro de usuários com o tipo e a situação, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable usuarioTipo(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando usuários");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Usuario.getModuloAcesso(), "Cadastro de usuários");
            }
            // This lists every user, inactive ones included. The left join keeps users with no
            // type, whose "Tipo" is then null. The flag shows as "SIM" only when usr_inativo is
            // true; both false and null show an empty string. There is no branch filter here
            // either.
            StringBuilder sql = new StringBuilder("select a.usr_codigo, a.usr_nome, b.tpu_descricao, (case when a.usr_inativo = true then upper('Sim') else '' end) as usuarioinativo from usuario a ");
            sql.append(" left join tipousuario b on a.tpu_codigo = b.tpu_codigo ");
            pesExec.setSql(sql.toString());
            pesExec.removerCampos();
            pesExec.adicionaCampo("usr_codigo","Código",0,"",2);
            pesExec.adicionaCampo("usr_nome","Usuário",0,"",2);
            pesExec.adicionaCampo("tpu_descricao","Tipo",0,"",2);
            // This is the only call that passes a sixth argument after the width. The "Inativo"
            // column shows text built by the SQL case expression above, not a boolean.
            pesExec.adicionaCampo("usuarioinativo","Inativo",0,"",3,3);
            pesExec.setFiltroInicial("Usuário",2);
            pesExec.setOrdem("Usuário");
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("usuarioTipo"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("usuarioTipo", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de cadastro de material ativo, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable materialAtivo(Object telaPai, boolean executarCadastro){
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai,"Pesquisando materiais");
        Hashtable dados = null;
        if(pesExec != null ){
            if( executarCadastro ){
                pesExec.setTelaCadastro(Material.getModuloAcesso(),"Cadastro de materiais");
            }
            StringBuilder buf = new StringBuilder();
            buf.append(" select mat.mat_codigo    as mat_codigo, ");
            buf.append("        mat.mat_descricao as mat_descricao, ");
            buf.append("        tpm.tpm_descricao as tpm_descricao, ");
            buf.append(" \t\t\t\tmat.unm_codigo as unm_codigo ");
            buf.append("   from material mat ");
            // The join matches on fil_codigo as well as tpm_codigo, so a material never picks up a
            // type from another branch. Being a left join, it keeps materials with no type, whose
            // "Tipo" is then null.
            buf.append("   left join tipomaterial tpm on (mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo) ");
            pesExec.setSql( buf.toString() );
            pesExec.removerCampos();
            pesExec.adicionaCampo("mat_codigo","Código",1,"",3);
            pesExec.adicionaCampo("mat_descricao","Descrição",0,"",2);
            pesExec.adicionaCampo("tpm_descricao","Tipo",0,"",2);
            pesExec.adicionaCampo("unm_codigo","Unid. medida",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            // fil_codigo must be qualified with "mat." because tipomaterial also has that column.
            // Unqualified, the filter would be ambiguous once it is combined with the join. "not
            // mat_inativo" also drops rows where the flag is null.
            pesExec.setFiltro( "mat.fil_codigo = "+Variaveis.filialPadrao+" and not mat_inativo ");
            pesExec.setOrdem("Descrição");
            // Both material searches save under the key "material". An advanced search saved in
            // one is restored in the other, even though only this one has the "Unid. medida"
            // column and excludes inactive materials.
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("material"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()){
                gravaPesquisaAnterior("material", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de cadastro de material, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable materialTodos(Object telaPai, boolean executarCadastro){
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai,"Pesquisando materiais");
        Hashtable dados = null;
        if(pesExec != null ){
            if( executarCadastro ){
                pesExec.setTelaCadastro(Material.getModuloAcesso(),"Cadastro de materiais");
            }
            StringBuilder buf = new StringBuilder();
            buf.append(" select mat.mat_codigo    as mat_codigo, ");
            buf.append("        mat.mat_descricao as mat_descricao, ");
            buf.append("        tpm.tpm_descricao as tpm_descricao ");
            buf.append("   from material mat ");
            buf.append("   left join tipomaterial tpm on (mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo) ");
            pesExec.setSql( buf.toString() );
            pesExec.removerCampos();
            pesExec.adicionaCampo("mat_codigo","Código",1,"",3);
            pesExec.adicionaCampo("mat_descricao","Descrição",0,"",2);
            pesExec.adicionaCampo("tpm_descricao","Tipo",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setFiltro( "mat.fil_codigo = "+Variaveis.filialPadrao );
            pesExec.setOrdem("Descrição");
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("material"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()){
                gravaPesquisaAnterior("material", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    /**
     * Pesquisa de materiais enviados
     *
     * @param telaPai tela a qual pertence esta pesquisa
     *
     * @return Hashtable com dados do envio selecionado
     */
    public static Hashtable materialEnviado(Object telaPai) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando materiais enviados");
        Hashtable dados = null;
        if (pesExec != null) {

            StringBuilder buf = new StringBuilder();
            buf.append(" select men.men_codigo as men_codigo ");
            buf.append("       ,men.men_datahora as men_datahora ");
            buf.append("       ,men.usr_codigo as usr_codigo ");
            // The aliases celo_ and celd_ keep the two copies of cel_codigo and cel_descricao
            // under distinct names. The field list below depends on those names.
            buf.append("       ,men.cel_codorigem as celo_codigo ");
            buf.append("       ,celo.cel_descricao as celo_descricao ");
            
            buf.append("       ,men.cel_coddestino as celd_codigo ");
            buf.append("       ,celd.cel_descricao as celd_descricao ");
            
            buf.append("       ,men.con_codigo as con_codigo ");
            buf.append("       ,con.con_fantasia as con_fantasia ");
            buf.append("       ,men.pac_codigo as pac_codigo ");
            buf.append("       ,pac.pac_nome as pac_nome ");
            buf.append("   from materialenviado men ");

            // The origin and destination cells both come from celulaestoque, so each needs its own
            // alias. Inner joins hide any shipment whose origin cell, destination cell or convênio
            // has no matching row in the same branch.
            buf.append("   join celulaestoque celo on men.fil_codigo = celo.fil_codigo and men.cel_codorigem = celo.cel_codigo ");
            buf.append("   join celulaestoque celd on men.fil_codigo = celd.fil_codigo and men.cel_coddestino = celd.cel_codigo ");
            buf.append("   join convenios     con  on men.fil_codigo = con.fil_codigo  and men.con_codigo = con.con_codigo ");
            // The patient is a left join, so shipments without a patient still appear, with
            // pac_codigo and pac_nome null.
            buf.append("   left join paciente pac  on men.fil_codigo = pac.fil_codigo  and men.pac_codigo = pac.pac_codigo ");
            
            pesExec.setSql(buf.toString());
            pesExec.removerCampos();
            // The code uses type 1 and the date/hour type 4. The descriptive columns pass 0 as the
            // last argument, while the code columns pass 3.
            pesExec.adicionaCampo("men_codigo", "Código", 1, "", 3);
            pesExec.adicionaCampo("men_datahora", "Data/Hora", 4, "", 0);

            pesExec.adicionaCampo("usr_codigo", "Usuário", 0, "", 3);

            pesExec.adicionaCampo("celo_codigo", "Cél. Origem", 0, "", 3);
            pesExec.adicionaCampo("celo_descricao", "Desc. Cél. Origem", 0, "", 0);
            
            pesExec.adicionaCampo("celd_codigo", "Cél. Destino", 0, "", 3);
            pesExec.adicionaCampo("celd_descricao", "Desc. Cél. Destino", 0, "", 0);

            pesExec.adicionaCampo("con_codigo", "Cód. Convênio", 0, "", 3);
            pesExec.adicionaCampo("con_fantasia", "Fantasia Convênio", 0, "", 0);

            pesExec.adicionaCampo("pac_codigo", "Cód. Paciente", 0, "", 3);
            pesExec.adicionaCampo("pac_nome", "Nome Paciente", 0, "", 0);

            // The initial filter is on the code with 3, while the other searches start on a label
            // with 2. The ordering by "Data/Hora" uses the label given above.
            pesExec.setFiltroInicial("Código", 3);
            // All four joined tables have fil_codigo, so the filter has to name men.fil_codigo.
            pesExec.setFiltro(" men.fil_codigo = "+Variaveis.filialPadrao);
            pesExec.setOrdem("Data/Hora");
            // This search offers no registration screen and neither restores nor saves an advanced
            // search. Only the chosen row is returned.
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }
}
