package evtevex.comum;

import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.laboratorio.cadastro.Exame;
import evtevex.laboratorio.configuracao.TipoUsuario;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.service.cadastro.ConvenioService;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds and runs the search windows for exams, user types and patients.
 */
public class Pesquisas {

    /**
     * Exam search for one filial and convenio. It hides exams the convenio marks 'P' and, on
     * request, exams or exam-material pairs flagged proibido. Returns the chosen row or null.
     */
    public static Hashtable exameAMBSemProibidosConvenio(Object pai, String filial, String codigoConvenio, boolean mostrarCadastro, boolean ocultarProibido) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(Exame.getModuloAcesso(), "Cadastro de exames");
            }
            StringBuilder buf = new StringBuilder();
            buf.append("select a.exa_codigo, b.exa_descricao, c.mco_descricao, ");
            // The SELECT columns chosen here must match the fields added at line 40. Both branches
            // test the same flag, so change them together.
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                buf.append("b.exa_soa, b.exa_coa, ");
            } else {
                buf.append("a.emc_codigoamb, a.emc_codigocbhpm, ");
            } //fim if
            buf.append("b.exa_sinonimo, a.mco_codigo from examematcoleta a ");
            buf.append("left join exames b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo=c.mco_codigo ");
            // The convenio condition sits in the ON clause, not the filter, so exams with no
            // examesmatconvenio row for this convenio still appear, with every eco column null.
            buf.append(" left join examesmatconvenio eco on a.fil_codigo = eco.fil_codigo and a.exa_codigo = eco.exa_codigo and a.mco_codigo = eco.mco_codigo and eco.con_codigo = ").append(literal(codigoConvenio));
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "C\u00f3digo", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                p.adicionaCampo("exa_soa", "SOA", 0, "", 2);
                p.adicionaCampo("exa_coa", "COA", 0, "", 2);
            } else {
                p.adicionaCampo("emc_codigoamb", "AMB", 0, "##.##.###-#", 2);
                p.adicionaCampo("emc_codigocbhpm", "CBHPM", 0, "#.##.##.##-#", 2);
            } //fim if
            p.adicionaCampo("exa_sinonimo", "Sin\u00f4nimo", 0, "", 2);
            p.adicionaCampo("a.mco_codigo", "C\u00f3d.Material", 1, "", 3);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);

            // setSql has already received the built string, so clearing the buffer to reuse it for
            // the filter leaves the query unchanged.
            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(literal(filial));
            if (ocultarProibido) {
                buf.append(" and b.exa_proibido = false  and a.emc_proibido = false");
            }
            // COALESCE turns a missing convenio row into '', so only exams explicitly marked 'P'
            // for this convenio are dropped; the concatenation yields the literal 'P'.
            buf.append(" and COALESCE(eco.eco_tipo, '') <> '" + "P" + "' ");

            p.setFiltro(buf.toString());
            p.setOrdem("Descri\u00e7\u00e3o");
            p.setExecutarAoAbrir(false);

            // The stored advanced search is restored under the same key that line 66 saves to. It
            // is saved only when a record is chosen, so cancelling keeps the previous one.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("exameamb"));
            p.setVisible(true);
            // Returns null both when the window could not be created and when it closed without a
            // selection.
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("exameamb", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Exam search for the default filial that also shows each exam's default sector and the
     * proibido flags.
     */
    public static Hashtable exameAMBSetor(Object pai, boolean mostrarCadastro, boolean ocultarProibido) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(Exame.getModuloAcesso(), "Cadastro de exames");
            }
            StringBuilder buf = new StringBuilder();
            buf.append("select a.exa_codigo, b.exa_descricao, c.mco_descricao, ");
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                buf.append("b.exa_soa, b.exa_coa, ");
            } else {
                buf.append("a.emc_codigoamb, a.emc_codigocbhpm, ");
            } //fim if
            buf.append(" b.exa_sinonimo, e.set_descricao, a.mco_codigo, b.exa_proibido, a.emc_proibido from examematcoleta a ");
            buf.append("left join exames b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo=c.mco_codigo ");
            // Only the sector row flagged ese_default is joined, so non-default sectors never
            // widen the result.
            buf.append("left join examesetor d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and d.ese_default = true ");
            buf.append("left join setores e on d.fil_codigo = e.fil_codigo and d.set_codigo = e.set_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "C\u00f3digo", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                p.adicionaCampo("exa_soa", "SOA", 0, "", 2);
                p.adicionaCampo("exa_coa", "COA", 0, "", 2);
            } else {
                p.adicionaCampo("emc_codigoamb", "AMB", 0, "##.##.###-#", 2);
                p.adicionaCampo("emc_codigocbhpm", "CBHPM", 0, "#.##.##.##-#", 2);
            } //fim if
            p.adicionaCampo("exa_sinonimo", "Sin\u00f4nimo", 0, "", 2);
            p.adicionaCampo("set_descricao", "Setor", 0, "", 2);
            p.adicionaCampo("a.mco_codigo", "C\u00f3d.Material", 1, "", 3);
            p.adicionaCampo("exa_proibido", "Bloqueado", 5, "", 3);
            p.adicionaCampo("emc_proibido", "Proibido", 5, "", 3);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);

            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            if (ocultarProibido) {
                buf.append(" and a.exa_proibido <> true");
            }

            p.setFiltro(buf.toString());
            p.setOrdem("Descri\u00e7\u00e3o");
            p.setExecutarAoAbrir(false);

            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("exameambsetor"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("exameambsetor", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * User-type search. Returns the chosen row or null.
     */
    public static Hashtable tipoUsuario(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando tipos de usu\u00e1rio");
        if (p != null) {
            String whereConst = "where tpu_inativo <> true"; //mostra somente os tipos de usuário não inativos
            // Inactive types are filtered out only when the registration screen is offered.
            // Otherwise they are listed, and line 143 adds the Inativo column to tell them apart.
            p.setSql("select tpu_codigo, tpu_descricao, tpu_inativo from tipousuario " + (mostrarCadastro ? whereConst : ""));

            p.removerCampos();
            p.adicionaCampo("tpu_codigo", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("tpu_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            if (mostrarCadastro) {
                p.setTelaCadastro(TipoUsuario.getModuloAcesso(), "Cadastro de tipos de usu\u00e1rio");
            } else {
                p.adicionaCampo("tpu_inativo", "Inativo", 0, "", 3, 3);
            } //fim if
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);
            p.setOrdem("Descri\u00e7\u00e3o");

            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("tipousuario"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("tipousuario", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }

        return null;
    }

    /**
     * Patient search whose columns, noun and initial filter depend on the default filial type.
     * Names can be masked, and apoio access narrows results by the patient's convenio.
     */
    public static Hashtable paciente(Object pai, String filial, boolean mostrarCadastro, boolean mostrarCamposRecepcao, boolean acessoLabApoio, boolean ocultaNomePessoa) {
        // The window title noun follows the filial type: "A" gives clientes, "V" gives animais,
        // and any other type gives pacientes. The test ignores case.
        String sujeito = "pacientes";
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
            sujeito = "clientes";
        } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
            sujeito = "animais";
        }
        ConvenioService convenioService = new ConvenioService();

        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando " + sujeito);
        // These columns feed the combined Nome/RG search field added at line 216.
        List<String> campos = Arrays.asList(new String[]{"pac_nome", "pac_rg", "pac_nomesocial"});

        if (p != null) {

            if (mostrarCadastro) {
                p.setTelaCadastro(Paciente.getModuloAcesso(), "Cadastro de " + sujeito, filial);
            }

            p.removerCampos();
            p.adicionaCampo("pac_codigo", "C\u00f3digo", 1, "", 3);

            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                // When names are hidden, the SELECT below masks them as well, so this field never
                // shows real names.
                int campoPesquisa = ocultaNomePessoa ? 3 : 2;
                p.adicionaCampo("pac_nome", "pac_nomesocial", "Nome", 8, "", 2, campoPesquisa, true, false);
                p.adicionaCampo("pac_nomesocial", "Nome Social", 0, "", 2, 1, true, false);

                StringBuilder buf = new StringBuilder();
                buf.append(" select a.pac_codigo ");
                if(ocultaNomePessoa){
                    // The alias keeps the column name pac_nome, so the fields added at lines 182
                    // and 183 still find their column while showing fixed text instead of the
                    // name.
                    buf.append("       ,'Visualização não permitida' as pac_nome ");
                    buf.append("       ,'Visualização não permitida' as pac_nomesocial ");
                } else {
                    buf.append("       ,a.pac_nome ");
                    buf.append("       ,a.pac_nomesocial ");
                }
                buf.append("       ,a.pac_cpf ");
                buf.append("       ,a.pac_rg ");
                buf.append("       ,a.pac_datanasc ");
                buf.append("       ,b.con_fantasia ");
                buf.append("       ,a.pac_celular ");
                buf.append("       ,a.pac_email ");
                // This test must match the one at line 220, so that the Prontuário field is added
                // only when pac_prontuario is in the SELECT. Integer.parseInt throws
                // NumberFormatException if the parameter is set but is not an integer.
                if (mostrarCamposRecepcao && ParametrosLocais.getParametro("visualizarProntuarioPesquisaPacienteRequisicao") != null
                        && Integer.parseInt(ParametrosLocais.getParametro("visualizarProntuarioPesquisaPacienteRequisicao")) == 1) {
                    buf.append("     ,a.pac_prontuario ");
                }
                buf.append("   from paciente a ");
                buf.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                p.setSql(buf.toString());

                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_rg", "RG", 6, "", 3);
                p.adicionaCampo("pac_datanasc", "Nascimento", 2, "", 3);
                p.adicionaCampo("con_fantasia", "Convênio", 0, "", 2);
                p.adicionaCampo("pac_celular", "Celular", 0, ParametrosGerais.getMascaraFone(), 2);
                p.adicionaCampo("pac_email", "E-mail", 0, "", 2);

                if (ParametrosGerais.getBuscaPorNomeRG()) {
                    p.adicionaCampo(campos, "Nome/RG", 9, "", 2, 0, false, true);
                }

                if (mostrarCamposRecepcao) {
                    if (ParametrosLocais.getParametro("visualizarProntuarioPesquisaPacienteRequisicao") != null
                            && Integer.parseInt(ParametrosLocais.getParametro("visualizarProntuarioPesquisaPacienteRequisicao")) == 1) {
                        p.adicionaCampo("pac_prontuario", "Prontuário", 0, "", 2);
                    }
                    // Initial filter and order are set in rising priority: Nome, then Código when
                    // that parameter is "1", then the column named in pesquisarPacienteRequisicao.
                    // The last call that applies wins.
                    p.setFiltroInicial("Nome", validaCampoPesquisaPaciente("Nome"));
                    p.setOrdem("Nome");

                    if(parametroPesquisarPacientePeloCodigo()){
                        p.setFiltroInicial("Código", validaCampoPesquisaPaciente("Código"));
                        p.setOrdem("Código");
                    }

                    if (ParametrosLocais.getParametro("pesquisarPacienteRequisicao") != null) {
                        p.setFiltroInicial(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"), validaCampoPesquisaPaciente(ParametrosLocais.getParametro("pesquisarPacienteRequisicao")));
                        p.setOrdem(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"));
                    }
                } else {
                    // When the name is hidden outside reception, no initial filter or order is
                    // set, so the grid does not open filtered on a masked column.
                    if(!ocultaNomePessoa) {
                        p.setFiltroInicial("Nome", 2);
                        p.setOrdem("Nome");
                    }
                }
            } else {

                if(ocultaNomePessoa){
                    p.adicionaCampo("pac_nome", "Nome", 0, "", 2, 3);
                } else {
                    p.adicionaCampo("pac_nome", "Nome", 0, "", 2, 2, true, false);
                }

                if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                    StringBuffer sql = new StringBuffer();
                    sql.append(" select a.pac_codigo ");
                    if(ocultaNomePessoa){
                        sql.append("       ,'Visualização não permitida' as pac_nome ");
                    } else {
                        sql.append("       ,a.pac_nome ");
                    }
                    sql.append("       ,a.pac_cpf ");
                    sql.append("       ,a.pac_rg ");
                    sql.append("       ,a.pac_proprietario ");
                    sql.append("  from paciente a ");
                    sql.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                    p.setSql(sql.toString());

                    p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                    p.adicionaCampo("pac_rg", "RG", 6, "", 3);
                    p.adicionaCampo("pac_proprietario", "Proprietário", 0, "", 2);

                    p.setFiltroInicial("Nome", 2);
                    p.setOrdem("Nome");
                    if (ParametrosLocais.getParametro("pesquisarPacienteRequisicao") != null) {
                        p.setFiltroInicial(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"), validaCampoPesquisaPaciente(ParametrosLocais.getParametro("pesquisarPacienteRequisicao")));
                        p.setOrdem(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"));
                    }
                } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                    StringBuffer sql = new StringBuffer();
                    sql.append(" select a.pac_codigo ");
                    if(ocultaNomePessoa){
                        sql.append("       ,'Visualização não permitida' as pac_nome ");
                    } else {
                        sql.append("       ,a.pac_nome ");
                    }
                    sql.append("       ,a.pac_razaosocial ");
                    sql.append("       ,a.pac_cnpj ");
                    sql.append("       ,a.pac_cpf ");
                    sql.append("       ,a.pac_rg ");
                    sql.append("       ,a.pac_sif ");
                    sql.append("       ,a.pac_celular ");
                    sql.append("       ,a.pac_email ");
                    sql.append("   from paciente a");
                    sql.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                    p.setSql(sql.toString());

                    p.adicionaCampo("pac_razaosocial", "Razão Social", 0, "", 2);
                    p.adicionaCampo("pac_cnpj", "CNPJ", 0, "##.###.###/####-##", 3);
                    p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                    p.adicionaCampo("pac_rg", "RG", 6, "", 3);
                    p.adicionaCampo("pac_sif", "SIF", 0, "", 2);
                    p.adicionaCampo("pac_celular", "Celular", 0, ParametrosGerais.getMascaraFone(), 2);
                    p.adicionaCampo("pac_email", "E-mail", 0, "", 2);

                    p.setFiltroInicial("Nome", 2);
                    p.setOrdem("Nome");
                    if (ParametrosLocais.getParametro("pesquisarPacienteRequisicao") != null) {
                        p.setFiltroInicial(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"), validaCampoPesquisaPaciente(ParametrosLocais.getParametro("pesquisarPacienteRequisicao")));
                        p.setOrdem(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"));
                    }
                }
            }

            // Each query built above left joins convenios as b, so the b conditions below resolve
            // against it.
            StringBuffer filtro = new StringBuffer();
            filtro.append("a.fil_codigo = " + literal(filial));

            // In both branches patients without a convenio pass, since a missing b row makes
            // con_apoiado null and COALESCE turns it into false. With the column present, apoio
            // convenios pass only when flagged to allow apoio searches.
            if(acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio()) {
                filtro.append("  and (COALESCE(b.con_permitirpesquisaapoio, false) OR NOT COALESCE(b.con_apoiado, false)) ");
            } else if (acessoLabApoio) {
                filtro.append(" and COALESCE(b.con_apoiado, false) = false ");
            }
            p.setFiltro(filtro.toString());
            p.setExecutarAoAbrir(false);

            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("paciente"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("paciente", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Quotes a value for direct SQL concatenation by doubling single quotes, e.g. O'Brien becomes
     * 'O''Brien'. A null becomes unquoted SQL null, and "= null" matches no row, so a null filial
     * yields an empty search.
     */
    private static String literal(String valor) {
        if (valor == null) {
            return "null";
        }
        return "'" + valor.replace("'", "''") + "'";
    }

    private static boolean parametroPesquisarPacientePeloCodigo() {
        return ParametrosLocais.getParametro("pesquisarPacienteCodigoRequisicao") != null
                && ParametrosLocais.getParametro("pesquisarPacienteCodigoRequisicao").equals("1");
    }

    /**
     * The shorter overloads fill the remaining flags with false and the extra string arguments
     * with null.
     */
    public static Hashtable requisicao(Object pai, String filial, boolean mostrarCadastro, boolean acessoLabApoio, boolean ocultaNomePessoa) {
        return requisicao(pai, filial, mostrarCadastro, false, acessoLabApoio, ocultaNomePessoa, false);
    }

    public static Hashtable requisicao(Object pai, String filial, boolean mostrarCadastro, boolean acessoLabApoio, boolean ocultaNomePessoa, boolean ocultaDataHora) {
        return requisicao(pai, filial, mostrarCadastro, false, acessoLabApoio, ocultaNomePessoa, ocultaDataHora);
    }

    public static Hashtable requisicao(Object pai, String filial, boolean mostrarCadastro, boolean ignorarFilial, boolean acessoLabApoio, boolean ocultaNomePessoa, boolean ocultaDataHora) {
        return requisicao(pai, filial, mostrarCadastro, ignorarFilial, null, null, null, acessoLabApoio, ocultaNomePessoa, ocultaDataHora, false);
    }

    public static Hashtable requisicao(Object pai, String filial, boolean mostrarCadastro, boolean ignorarFilial, String codigoPaciente, String codigoRequisicaoRemover, boolean acessoLabApoio, boolean ocultaNomePessoa) {
        return requisicao(pai, filial, mostrarCadastro, ignorarFilial, codigoPaciente, codigoRequisicaoRemover, null, acessoLabApoio, ocultaNomePessoa, false, false);
    }

}
