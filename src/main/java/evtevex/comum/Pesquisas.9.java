package evtevex.comum;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.laboratorio.financeiro.contas.Agencia;
import evtevex.laboratorio.financeiro.contas.Banco;
import evtevex.laboratorio.financeiro.contas.Conta;
import evtevex.laboratorio.financeiro.contas.HistoricoPadrao;
import evtevex.laboratorio.financeiro.lancamentos.cadastro.PlanoContas;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.util.Funcoes;
import java.util.Hashtable;

/**
 * Static lookups that each set up a FrmPesquisa dialog with its SQL, fields, filter and order.
 * Each returns the chosen record as a Hashtable, or null.
 */
public class Pesquisas {
    public static Hashtable requisicaoSemFilial(Object pai) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando por requisi\u00e7\u00f5es");
        if (p != null) {
            // distinct is needed because the left join to examerequisicao gives one row per exam.
            // Exam data is read through the two functions instead, so those duplicate rows
            // collapse to one row per requisition.
            StringBuilder sql = new StringBuilder("select distinct a.fil_codigo, a.req_codigo, b.pac_nome, ");
            // This test must stay identical to the one guarding the Data field below, so req_data
            // is selected exactly when that field is added. The same pairing holds for
            // req_codcopia and req_prontuario.
            if (!Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA)) {
                sql.append(" a.req_data, ");
            }
            sql.append(" a.req_guia, c.med_nome, d.con_fantasia, a.req_matricula, a.des_codigo, ");
            sql.append("pegadescricaoexamerequisicao(a.fil_codigo, a.req_codigo), pegacodigoexamerequisicao(a.fil_codigo, a.req_codigo) ");
            if (ParametrosGerais.getPesquisaCopia()) {
                sql.append(", a.req_codcopia ");
            }
            // getParametro may return null, so it is checked before equals. Only the exact value
            // "1" with an uppercase "C" turns on the hospital columns, since this test is
            // case-sensitive, unlike the tests below.
            if (Variaveis.tipoFilialPadrao.equals("C") && ParametrosLocais.getParametro("mostrarHospital") != null && ParametrosLocais.getParametro("mostrarHospital").equals("1")) {
                sql.append(", a.req_prontuario ");
                sql.append(", a.req_prescricao ");
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                sql.append(", b.pac_cpf, b.pac_datanasc ");
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                sql.append(", b.pac_cpf, b.pac_proprietario ");
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                sql.append(", b.pac_razaosocial, b.pac_cnpj, b.pac_sif, d.con_razao, a.req_datarecebimentoproduto, a.req_descricaoproduto, a.req_numeroregistroproduto, a.req_numeroloteproduto,  ");
                sql.append("a.req_marcaproduto, a.req_lacreproduto, a.req_lacreprodutocontra, a.req_lacreprodutocontraempresa, a.req_doctoreferenciaproduto, ");
                sql.append("a.req_nrsolicitacaoproduto, e.pco_nome, ent.ent_fantasia, a.req_anoprpproduto, a.req_cicloprpproduto, a.req_amostraprpproduto, a.req_areaproduto ");
            }
            sql.append("from requisicao a ");
            sql.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
            sql.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf=c.med_uf ");
            sql.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            sql.append("left join pacientescontatos e on a.fil_codigo = e.fil_codigo and a.pac_codigo = e.pac_codigo and a.pco_codigo = e.pco_codigo ");
            sql.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
            // The exm and exame aliases are joined for the exam fields added below, which name
            // exm.exa_codigo and exa_descricao. No column from them is selected directly.
            sql.append("left join examerequisicao exm on a.fil_codigo = exm.fil_codigo and a.req_codigo = exm.req_codigo ");
            sql.append("left join exames exame on exm.fil_codigo = exame.fil_codigo and exm.exa_codigo = exame.exa_codigo ");
            p.setSql(sql.toString());
            p.removerCampos();
            p.adicionaCampo("a.fil_codigo", "Filial", 1, "", 3);
            p.adicionaCampo("a.req_codigo", "C\u00f3digo", 1, "", 3);
            // When tipoFilialPadrao is none of C, V or A, no pac_nome field and no initial filter
            // are set, yet the ordering below still names Paciente.
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                p.adicionaCampo("pac_nome", "Paciente", 0, "", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                p.adicionaCampo("pac_nome", "Animal", 0, "", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("pac_nome", "Cliente", 0, "", 2);
            }
            if (!Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA)) {
                p.adicionaCampo("req_data", "Data", 2, "##/##/####", 3);
            }
            p.adicionaCampo("req_guia", "Guia", 0, "", 3);
            p.adicionaCampo("med_nome", "M\u00e9dico", 0, "", 2);
            p.adicionaCampo("con_fantasia", "Conv\u00eanio", 0, "", 2);
            p.adicionaCampo("req_matricula", "Matr\u00edcula", 0, "", 3);
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("a.des_codigo", "Modal.", 0, "", 2);
            } else {
                p.adicionaCampo("a.des_codigo", "Destino", 0, "", 2);
            }
            p.adicionaCampo("exa_descricao", "Descri\u00e7\u00e3o Exames", 0, "", 2, 1);
            p.adicionaCampo("exm.exa_codigo", "Exames", 0, "", 3, 1);
            if (ParametrosGerais.getPesquisaCopia()) {
                p.adicionaCampo("req_codcopia", "C\u00f3pia", 1, "", 3);
            }
            if (Variaveis.tipoFilialPadrao.equals("C") && ParametrosLocais.getParametro("mostrarHospital") != null && ParametrosLocais.getParametro("mostrarHospital").equals("1")) {
                p.adicionaCampo("req_prontuario", "Prontu\u00e1rio", 0, "", 2);
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_datanasc", "Nascimento", 2, "", 3);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_proprietario", "Proprietario", 0, "", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("pac_razaosocial", "Raz\u00e3o Social", 0, "", 2);
                p.adicionaCampo("pac_cnpj", "CNPJ", 0, "##.###.###/####-##", 3);
                p.adicionaCampo("pac_sif", "SIF", 0, "", 2);
                p.adicionaCampo("con_razao", "Raz\u00e3o conv\u00eanio", 0, "", 2);
                p.adicionaCampo("req_datarecebimentoproduto", "Data receb.", 2, "", 3, 2);
                p.adicionaCampo("req_descricaoproduto", "Produto", 0, "", 2, 1);
                p.adicionaCampo("req_numeroregistroproduto", "Registro", 0, "", 3, 1);
                p.adicionaCampo("req_numeroloteproduto", "Lote", 0, "", 3, 1);
                p.adicionaCampo("req_marcaproduto", "Marca", 0, "", 2, 1);
                p.adicionaCampo("req_lacreproduto", "Lacre", 0, "", 3, 1);
                p.adicionaCampo("req_lacreprodutocontra", "Lacre CP", 0, "", 3, 1);
                p.adicionaCampo("req_lacreprodutocontraempresa", "Lacre Empresa", 0, "", 3, 1);
                p.adicionaCampo("req_doctoreferenciaproduto", "Documento Refer\u00eancia", 0, "", 3, 1);
                p.adicionaCampo("req_nrsolicitacaoproduto", "Nr. Solicita\u00e7\u00e3o", 0, "", 3, 1);
                p.adicionaCampo("pco_nome", "Resp.", 0, "", 2, 1);
                p.adicionaCampo("ent_fantasia", "Respons\u00e1vel", 0, "", 2, 1);
                p.adicionaCampo("req_anoprpproduto", "Ano", 1, "", 3, 1);
                p.adicionaCampo("req_cicloprpproduto", "Ciclo", 0, "", 3, 1);
                p.adicionaCampo("req_amostraprpproduto", "Amostra", 0, "", 3, 1);
                p.adicionaCampo("req_areaproduto", "\u00c1rea", 0, "", 3, 1);
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                p.setFiltroInicial("Paciente", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                p.setFiltroInicial("Animal", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.setFiltroInicial("Cliente", 2);
            }
            // Deleted requisitions are always left out, whatever the user filters on.
            p.setFiltro(" a.req_excluida = false ");
            p.setOrdem("Paciente");
            p.setExecutarAoAbrir(false);
            // The saved advanced search for the key "requisicao" is restored before the dialog
            // opens. It is written back only when a record is chosen, so cancelling keeps the
            // previous one. Both calls must use the same key.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("requisicao"));
            // The selection is read right after this call, so it has to block until the dialog
            // closes.
            p.setVisible(true);
            // Listeners are removed only after the dialog has closed and before its result is
            // read.
            p.removeAllInfoListener();
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("requisicao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        // null comes back both when novaInstancia gives no dialog and when the dialog closes
        // without a chosen record.
        return null;
    }
    
    /**
     * Lists requisitions through their exam containers held in the soroteca. Unlike the other
     * searches, no advanced search is restored or saved here.
     */
    public static Hashtable requisicaoSoroteca(Object pai) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando por requisi\u00e7\u00f5es na soroteca");
        if (p != null) {
            StringBuilder sql = new StringBuilder("select distinct req.fil_codigo, req.req_codigo, pac.pac_nome, ");
            sql.append(" req.req_guia, med.med_nome, con.con_fantasia, req.req_matricula, ");
            sql.append(" pegadescricaoexamerequisicao(req.fil_codigo, req.req_codigo), pegacodigoexamerequisicao(req.fil_codigo, req.req_codigo) ");
            sql.append("   from examerequisicaorecipiente a ");
            // Only soroteca rows whose usr_coddescarte is null are listed.
            sql.append("   join examerequisicaosoroteca eso on a.fil_codigo = eso.fil_kodigo and a.exa_codigo = eso.exa_codigo and a.req_codigo = eso.req_codigo and a.rec_codigo = eso.rec_codigo and eso.usr_coddescarte IS NULL ");
            sql.append("   join exames                  exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
            // These inner joins drop exams marked excluded, deleted requisitions, and requisitions
            // with no matching patient, doctor or convenio row.
            sql.append("   join examerequisicao \t\t\t\texr on a.fil_codigo = exr.fil_codigo and a.req_codigo = exr.req_codigo and a.exa_codigo = exr.exa_codigo and a.mco_codigo = exr.mco_codigo and exr.exr_excluido = false ");
            sql.append("   join requisicao      \t\t\t\treq on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo and req.req_excluida = false ");
            sql.append("   join paciente        \t\t\t\tpac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
            sql.append("   join medico          \t\t\t\tmed on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
            sql.append("   join convenios       \t\t\t\tcon on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
            p.setSql(sql.toString());
            p.removerCampos();
            p.adicionaCampo("a.fil_codigo", "Filial", 1, "", 3);
            p.adicionaCampo("a.req_codigo", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("pac_nome", "Paciente", 0, "", 2);
            p.adicionaCampo("req_guia", "Guia", 0, "", 3);
            p.adicionaCampo("med_nome", "M\u00e9dico", 0, "", 2);
            p.adicionaCampo("con_fantasia", "Conv\u00eanio", 0, "", 2);
            p.adicionaCampo("req_matricula", "Matr\u00edcula", 0, "", 3);
            p.adicionaCampo("exa_descricao", "Descri\u00e7\u00e3o Exames", 0, "", 2, 1);
            p.adicionaCampo("exm.exa_codigo", "Exames", 0, "", 3, 1);
            p.setFiltroInicial("Paciente", 2);
            p.setOrdem("Paciente");
            p.setExecutarAoAbrir(false);
            p.setVisible(true);
            p.removeAllInfoListener();
            if (p.selecionouRegistro()) {
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }
    
    public static Hashtable banco(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando bancos");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(Banco.getModuloAcesso(), "Cadastro de bancos");
            }
            p.setSql("select bac_codigo, bac_descricao from banco");
            p.removerCampos();
            p.adicionaCampo("bac_codigo", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("bac_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);
            p.setOrdem("Descri\u00e7\u00e3o");
            // Restricts the list to rows of Variaveis.filialPadrao. The value is placed into the
            // SQL text as is.
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("banco"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("banco", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }
    
    public static Hashtable agencia(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando ag\u00eancias");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(Agencia.getModuloAcesso(), "Cadastro de ag\u00eancias");
            }
            StringBuilder buf = new StringBuilder("select a.age_codigo, b.bac_codigo, a.age_descricao, b.bac_descricao from agencia a ");
            // The left join keeps agencies whose bank row is missing; those show empty bank
            // columns.
            buf.append("left join banco b on a.fil_codigo = b.fil_codigo and a.bac_codigo = b.bac_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("age_codigo", "C\u00f3digo", 0, "", 2);
            p.adicionaCampo("bac_codigo", "Banco", 1, "", 3);
            p.adicionaCampo("age_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.adicionaCampo("bac_descricao", "Descri\u00e7\u00e3o Banco", 0, "", 2);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);
            p.setOrdem("Descri\u00e7\u00e3o");
            // The column is qualified because agencia and banco both carry fil_codigo, which would
            // otherwise be ambiguous.
            p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("agencia"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("agencia", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }
    
    public static Hashtable historicoPadrao(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando hist\u00f3ricos padr\u00f5es");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(HistoricoPadrao.getModuloAcesso(), "Cadastro de hist\u00f3rios padr\u00f5es");
            }
            p.setSql("select hpa_codigo, hpa_descricao, hpa_permitedescrever from historicopadrao");
            p.removerCampos();
            p.adicionaCampo("hpa_codigo", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("hpa_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.adicionaCampo("hpa_permitedescrever", "Permite Descrever", 5, "", 2);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);
            p.setOrdem("Descri\u00e7\u00e3o");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("historicopadrao"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("historicopadrao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }
    
    /**
     * tipo and ocultarInativas only narrow the list. An empty tipo or a false ocultarInativas adds
     * no condition.
     */
    public static Hashtable contaCorrente(Object pai, String tipo, boolean ocultarInativas, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando contas");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(Conta.getModuloAcesso(), "Cadastro de contas");
            }
            p.setSql("select cco_reduzido, cco_conta, cco_titular from contacorrente");
            p.removerCampos();
            p.adicionaCampo("cco_reduzido", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("cco_conta", "Conta", 0, "", 2);
            p.adicionaCampo("cco_titular", "Titular", 0, "", 2);
            p.setFiltroInicial("Conta", 2);
            p.setOrdem("Conta");
            StringBuilder bui = new StringBuilder();
            bui.append("fil_codigo = ").append(Variaveis.filialPadrao);
            if (ocultarInativas) {
                bui.append(" and cco_inativa = false ");
            }
            // The strings passed to addFiltro start with "and", so they rely on this base
            // condition being set first.
            p.setFiltro(bui.toString());
            if (!Funcoes.textoVazio(tipo)) {
                // aspas simples duplicadas para nao quebrar o literal SQL
                p.addFiltro(" and upper(cco_tipo) = upper('" + tipo.replace("'", "''") + "')");
            }
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("contacorrente"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("contacorrente", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }
    
    /**
     * Level 0 lists every account whose plc_nivel is 0 or more.
     */
    public static Hashtable planoContas(Object pai, String tipo, boolean mostrarCadastro) {
        return planoContas(pai, tipo, 0, mostrarCadastro);
    }
    
    public static Hashtable planoContas(Object pai, String tipo, int nivel, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando plano de contas");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(PlanoContas.getModuloAcesso(), "Cadastro de plano de contas");
            }
            p.setSql("select plc_reduzido, plc_conta, plc_descricao from planoconta");
            p.removerCampos();
            p.adicionaCampo("plc_reduzido", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("plc_conta", "Conta", 0, "", 0);
            p.adicionaCampo("plc_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);
            p.setOrdem("Conta");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            if (!Funcoes.textoVazio(tipo)) {
                // aspas simples duplicadas para nao quebrar o literal SQL
                p.addFiltro(" and upper(plc_tipo) = upper('" + tipo.replace("'", "''") + "')");
            }
            // nivel is a lower bound. With nivel 2, accounts of levels 2, 3 and deeper are listed.
            // Rows with a null plc_nivel never match.
            p.addFiltro(" and plc_nivel >= " + nivel);
            // The key "planocontas" differs from the table name planoconta. It must match the key
            // passed to gravaPesquisaAnterior below.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("planocontas"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("planocontas", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }
}
