package evtevex.comum;

import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.laboratorio.cadastro.Cid10;
import evtevex.laboratorio.cadastro.Especie;
import evtevex.laboratorio.recepcao.Orcamento;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.util.Funcoes;
import java.util.Hashtable;

/**
 * Each search configures an FrmPesquisa, shows it and returns the chosen row as a Hashtable. It
 * returns null when the form could not be created or no record was selected.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Pesquisas {

    public static Hashtable cid10(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando CID-10");
        if(p != null) {
            if(mostrarCadastro)
                p.setTelaCadastro(Cid10.getModuloAcesso(), "Cadastro de CID-10");

            p.setSql("select c10_codigo, c10_descricao from cid10");
            p.removerCampos();
            p.adicionaCampo("c10_codigo", "Código", 0, "", 0);
            p.adicionaCampo("c10_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Código");
            p.setExecutarAoAbrir(false);
            // The key passed here must equal the one passed to gravaPesquisaAnterior below, or the
            // saved advanced search is never found again.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("cid10"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                // The advanced search is saved only when a record is chosen, so cancelling keeps
                // the previously saved one.
                gravaPesquisaAnterior("cid10", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable especie(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando especie");
        if(p != null) {
            if(mostrarCadastro)
                p.setTelaCadastro(Especie.getModuloAcesso(), "Cadastro de especie");

            p.setSql("select epc_codigo, epc_descricao from especie");
            p.removerCampos();
            p.adicionaCampo("epc_codigo", "Código", 1, "", 3);
            p.adicionaCampo("epc_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // Species are limited to the default filial.
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("especie"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("especie", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable raca(Object pai, String especie, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando raça");
        if(p != null) {
            if(mostrarCadastro)
                p.setTelaCadastro(Especie.getModuloAcesso(), "Cadastro de raça");

            p.setSql("select rac_codigo, rac_descricao from raca");
            p.removerCampos();
            p.adicionaCampo("rac_codigo", "Código", 1, "", 3);
            p.adicionaCampo("rac_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // Breeds are limited to the default filial and to the given species.
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao +
                             " and epc_codigo = " + literal(especie));
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("raca"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("raca", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    // Wraps a value as an SQL string literal, doubling each single quote so the value cannot end
    // the literal early: d'agua becomes 'd''agua'. A null value becomes the bare word null, and a
    // comparison such as "col = null" matches no row in SQL, so a null argument yields an empty
    // result list.
    private static String literal(String valor) {
        if (valor == null)
            return "null";
        return "'" + valor.replace("'", "''") + "'";
    }

    private static int validaCampoPesquisaPaciente(String defineCampoPesquisa){
        String camposSejaIgual = "Código, Nascimento, RG, CPF, CNPJ";

        if(camposSejaIgual.toString().contains(defineCampoPesquisa)){
            return 3;
        }else{
            return 2;
        }
    }

    public static Hashtable responsavelPaciente(Object pai, String filial, String paciente, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando responsável");
        if(p != null) {
            if(mostrarCadastro)
                p.setTelaCadastro(Paciente.getModuloAcesso(), "Cadastro de cliente");

            p.setSql("select a.ent_codigo, b.ent_fantasia, b.ent_fone, b.ent_celular, b.ent_cargo, case when upper(b.ent_tipo) = upper('I') then 'Fiscal' else 'Responsável' end as tipoCadastro, b.ent_tipo " +
                    "from pacienteentidade a " +
                    "left join entidade b on a.fil_codigo = b.fil_codigo and a.ent_codigo = b.ent_codigo ");

            p.removerCampos();
            p.adicionaCampo("a.ent_codigo", "Código", 1, "", 3);
            p.adicionaCampo("ent_fantasia", "Nome", 0, "", 2);
            p.adicionaCampo("ent_fone", "Fone", 0, "", 2);
            p.adicionaCampo("ent_celular", "Celular", 0, "", 2);
            p.adicionaCampo("ent_cargo", "Cargo", 0, "", 2);
            p.adicionaCampo("tipoCadastro", "Tipo", 0, "", 3, 1);
            p.adicionaCampo("ent_tipo", "ipo", 0, "", 3, 3);
            p.setFiltroInicial("Nome", 2);
            p.setOrdem("Nome");
            // Only links flagged as responsible and of pen_tipo O, compared case-insensitively,
            // for this filial and patient are listed.
            p.setFiltro("a.pen_responsavel = true and a.fil_codigo = "+  literal(filial) +
                            " and a.pac_codigo = "+ literal(paciente) +
                            " and upper(a.pen_tipo) = upper('"+ "O" + "')");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("responsavelpaciente"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("responsavelpaciente", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable pagador(Object pai, String filial) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando pagador");
        if(p != null) {
            // Inside the derived table, the payer name and CPF fall back to the patient's own when
            // the payer columns are NULL. Rows where both the payer and the patient value are NULL
            // or empty are excluded. DISTINCT collapses patients that share the same payer, CPF
            // and name. The outer alias a lets the filter and ordering use nomePagador and
            // cpfPagador by name.
            p.setSql(" select a.nomePagador as nomePagador " +
                         "       ,a.cpfPagador as cpfPagador " +
                         "       ,a.nomePaciente as nomePaciente " +
                         "   from (select distinct COALESCE(pac_nomepagador, pac_nome) as nomePagador " +
                         "                        ,COALESCE(pac_cpfpagador, pac_cpf) as cpfPagador " +
                         "                        ,pac_nome as nomePaciente " +
                         "           from paciente " +
                         "          where fil_codigo = " + literal(filial) +
                         "            and NOT (NULLIF(pac_nomepagador, '') IS NULL AND NULLIF(pac_nome, '') IS NULL) " +
                         "            and NOT (NULLIF(pac_cpfpagador, '') IS NULL AND NULLIF(pac_cpf, '') IS NULL)) a ");

            p.removerCampos();
            p.adicionaCampo("nomePagador", "Pagador", 0, "", 2);
            p.adicionaCampo("cpfPagador", "CPF", 0, "", 3);
            p.adicionaCampo("nomePaciente", "Paciente", 0, "", 2);
            p.setFiltroInicial("Pagador", 2);
            p.setOrdem("Pagador");
            // COALESCE only replaces NULL, so a payer name stored as '' stays '' in the derived
            // table. This filter drops those rows and also names made only of spaces.
            p.setFiltro(" LENGTH(TRIM(nomePagador)) > 0 ");
            p.setExecutarAoAbrir(false);
            // Unlike the other searches, this one neither loads nor saves a previous advanced
            // search.
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable orcamento(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando orçamentos");
        if(p != null) {
            if(mostrarCadastro)
                p.setTelaCadastro(Orcamento.getModuloAcesso(), "Orçamentos");

            StringBuilder buf = new StringBuilder();
            buf.append(" select o.orc_codigo ");
            buf.append("       ,o.orc_datahora ");
            buf.append("       ,o.orc_solicitante ");
            // The optional select columns depend on the filial type. "C" adds CPF, birth date and
            // doctor name, and "A" adds the exam code and description functions. The matching
            // fields at 201 and 207 must use the same conditions and the same expression text, or
            // the grid fields and the query columns drift apart.
            if (Variaveis.tipoFilialPadrao.equals("C")) {
                buf.append("       ,p.pac_cpf");
                buf.append("       ,p.pac_datanasc");
                buf.append("       ,m.med_nome");
            }
            buf.append("       ,o.usr_codigo ");
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                buf.append("       ,pegacodigoexameorcamento(o.fil_codigo, o.orc_codigo) ");
                buf.append("       ,pegadescricaoexameorcamento(o.fil_codigo, o.orc_codigo) ");
            }
            buf.append("   from orcamento o");
            buf.append("   left join medico m");
            buf.append("   on");
            buf.append("   o.fil_codigo = m.fil_codigo");
            buf.append("   and o.med_conselho = m.med_conselho");
            buf.append("   and o.med_crm = m.med_crm");
            buf.append("   and o.med_uf = m.med_uf");
            buf.append("   left join paciente p");
            buf.append("   on");
            buf.append("   o.fil_codigo = p.fil_codigo");
            buf.append("   and o.pac_codigo = p.pac_codigo");

            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("o.orc_codigo", "Código", 1, "", 3);
            p.adicionaCampo("o.orc_datahora", "Data/Hora", 4, "", 3);
            // For filial type "V" only the label changes to "Animal"; the column stays
            // orc_solicitante.
            p.adicionaCampo("o.orc_solicitante", (Variaveis.tipoFilialPadrao.equals("V") ? "Animal" : "Solicitante"), 0, "", 2);
            if (Variaveis.tipoFilialPadrao.equals("C")) {
                p.adicionaCampo("p.pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("p.pac_datanasc", "Nascimento", 2, "", 3);
                p.adicionaCampo("m.med_nome", "Médico", 0, "", 2);
            }
            p.adicionaCampo("o.usr_codigo", "Usuário", 0, "", 2);
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                p.adicionaCampo("pegacodigoexameorcamento(o.fil_codigo, o.orc_codigo)", "Código Exames", 0, "", 2);
                p.adicionaCampo("pegadescricaoexameorcamento(o.fil_codigo, o.orc_codigo)", "Descrição Exames", 0, "", 2);
                p.setFiltroInicial("Solicitante", 2);
            } else {
                p.setFiltroInicial("Código", 3);
            }
            p.setOrdem("Código");
            p.setFiltro(" o.fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("orcamento"));
            p.setExecutarAoAbrir(false);
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("orcamento", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable metodologiasExameMaterial(Object pai, String codigoExame, Integer codigoMaterial) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando metodologias do exame");
        if(p != null) {
            StringBuilder buf = new StringBuilder();
            buf.append(" select lay.lay_codigo ");
            buf.append("       ,lay.lay_descricao ");
            buf.append("       ,met.met_codigo ");
            buf.append("       ,met.met_descricao ");
            buf.append("       ,ela.ela_idadeini ");
            buf.append("       ,ela.ela_idadeinitipo ");
            buf.append("       ,ela.ela_idadefim ");
            buf.append("       ,ela.ela_idadefimtipo ");
            buf.append("   from examelayoutmetodo ela ");
            buf.append("   join metodologia met on ela.fil_codigo = met.fil_codigo and ela.met_codigo = met.met_codigo ");
            buf.append("   join layout lay on ela.fil_codigo = lay.fil_codigo and ela.lay_codigo = lay.lay_codigo  ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("lay_codigo", "Layout", 1, "", 3);
            p.adicionaCampo("lay_descricao", "Descrição Layout", 0, "", 2);
            p.adicionaCampo("met_codigo", "Metodologia", 1, "", 3);
            p.adicionaCampo("met_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("ela_idadeini", "Idade Inicial", 1, "", 0);
            p.adicionaCampo("ela_idadefim", "Idade Final", 1, "", 1);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // The exam code is compared against its uppercased form, so a lowercase code still
            // matches codes stored in upper case. Layouts and methodologies are inner-joined, so
            // rows lacking either are not listed.
            p.setFiltro(" ela.fil_codigo = " + Variaveis.filialPadrao
                            + " and ela.exa_codigo = upper(" + literal(String.valueOf(codigoExame)) + ")"
                            + " and ela.mco_codigo = " + codigoMaterial);
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable loteFilial(Object pai, boolean executarAoAbrir, String codigo) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando lotes de filiais");
        if(p != null) {
            StringBuilder bui = new StringBuilder();
            bui.append("select a.fil_codigo, a.lfi_codigo, a.lfi_datahora, b.est_descricao ");
            bui.append("from lotefilial a ");
            bui.append(" left join estacoes b on a.est_codigo = b.est_codigo ");

            p.setSql(bui.toString());
            p.setExecutarAoAbrir(executarAoAbrir);
            p.removerCampos();
            p.adicionaCampo("a.fil_codigo", "Fil.", 1, "", 3);
            p.adicionaCampo("a.lfi_codigo", "Lote", 1, "", 3);
            p.adicionaCampo("a.lfi_datahora", "Data/Hora", 4, "", 3);
            p.adicionaCampo("b.est_descricao", "Estação", 0, "", 2);
            p.setFiltroInicial("Lote", 3);

            // setSql already received the String from toString, so clearing the builder here does
            // not change the query. It is only reused to build the filter.
            bui.delete(0, bui.length());
            // With an empty code the filter stays an empty string, so every lot is listed.
            if (!Funcoes.textoVazio(codigo))
                bui.append("lfi_codigo = ").append(literal(codigo));
            p.setFiltro(bui.toString());
            p.setOrdem("Fil.");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("lotefilial"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("lotefilial", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable exameExternoEvtevex(Object pai, String codigoLabExterno) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames Evtevex");
        if(p != null) {

            StringBuilder buf = new StringBuilder( "select a.exa_codigo, b.exa_descricao, a.emc_descricaomaterial, b.exa_sinonimo, a.mco_codigo from examematcoletajalis a ");
            buf.append("left join examesjalis b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo and a.lae_codigo=b.lae_codigo ");

            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("emc_descricaomaterial", "Material", 0, "", 2);
            p.adicionaCampo("exa_sinonimo", "Sinônimo", 0, "", 2);
            p.adicionaCampo("a.mco_codigo", "Cód.Material", 1, "", 3);
            p.setFiltroInicial("Descrição", 2);

            // The builder is cleared after setSql copied its text, then reused for the filter.
            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" and a.lae_codigo = ").append(literal(codigoLabExterno));

            p.setFiltro(buf.toString());
            p.setOrdem("Descrição");
            p.setExecutarAoAbrir(false);
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("exameexternojalis"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("exameexternojalis", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable loteApoioAlimentos(Object pai, boolean executarAoAbrir, String codigoApoiado) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando lotes de apoio");
        if (p != null) {

            StringBuilder bui = new StringBuilder("select a.lot_codigo, ");
            bui.append("b.con_codigo, b.con_fantasia, ");
            bui.append("a.lot_datahora ");
            bui.append("from loteapoio a ");
            bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
            bui.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");

            p.setSql(bui.toString());
            p.setExecutarAoAbrir(executarAoAbrir);
            p.removerCampos();
            p.adicionaCampo("a.lot_codigo", "Lote", 1, "", 3);
            p.adicionaCampo("a.con_codigo", "Cód. Convênio", 1, "", 3);
            p.adicionaCampo("b.con_fantasia", "Nome Convênio", 0, "", 2);
            p.adicionaCampo("a.lot_datahora", "Data/Hora", 4, "", 2);
            p.setFiltroInicial("Conv?nio", 2);

            // The builder is cleared after setSql copied its text, then reused for the filter. The
            // convênio clause is added only when a code is given; otherwise all lots of the
            // default filial are listed.
            bui.delete(0, bui.length());
            bui.append("a.fil_codigo = ");
            bui.append(Variaveis.filialPadrao);

            if (!Funcoes.textoVazio(codigoApoiado)) {
                bui.append(" and a.con_codigo = ").append(literal(codigoApoiado));
            }
            p.setFiltro(bui.toString());
            p.setOrdem("Data/Hora");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("loteapoio"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("loteapoio", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable loteExterno(Object pai, String codigoLaboratorio) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando lote externo");
        if(p != null) {
            StringBuilder sql = new StringBuilder();
            // The inner join with loteexternorequisicao keeps only lots that have at least one
            // requisition. DISTINCT collapses the one row per requisition that the join produces.
            // Reversed lots (lex_dataestorno set) are excluded inside the SQL itself, not through
            // setFiltro.
            sql.append("select distinct a.lex_codigo, a.lex_datahora, b.lae_descricao, a.usr_codcriacao, a.fil_codigo ");
            sql.append("  from loteexterno a ");
            sql.append("       join loteexternorequisicao c on a.fil_codigo = c.fil_codigo and a.lae_codigo = c.lae_codigo and a.lex_codigo = c.lex_codigo " );
            sql.append("  left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo ");
            sql.append("where a.lae_codigo = " + literal(codigoLaboratorio));
            sql.append("  and a.fil_codigo = ").append(Variaveis.filialPadrao);
            sql.append("  and a.lex_dataestorno is null ");
            p.setSql(sql.toString());
            p.removerCampos();
            p.adicionaCampo("lex_codigo", "Código", 1, "", 3);
            p.adicionaCampo("lex_datahora", "Data/Hora", 4, "", 3);
            p.adicionaCampo("lae_descricao", "Laboratório", 0, "", 2);
            p.adicionaCampo("usr_codcriacao", "Usuário", 0, "", 2);
            p.setFiltroInicial("Laboratório", 2);
            p.setOrdem("Laboratório");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("loteexterno"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("loteexterno", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

}
