package evtevex.comum;

import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.comum.pesquisa.InfoListener;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.Funcoes;
import java.util.Hashtable;

public class Pesquisas {

    public static Hashtable requisicao(Object pai, String filial, boolean mostrarCadastro, boolean ignorarFilial, String codigoPaciente, String codigoRequisicaoRemover, String codigoConvenio, boolean acessoLabApoio, boolean ocultaNomePessoa, String condicaoAdicional) {
        // ** TITULO DA PESQUISA
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando por requisições");

        ConvenioService convenioService = new ConvenioService();

        if (p != null) {
            p.setRequisicao(true);

            // ** MODULO DE ACESSO DA TELA DE CADASTRO
            // MODO MOSTRAR CADASTRO
            if (mostrarCadastro) {
                p.setTelaCadastro(Requisicao.getModuloAcesso(), "Cadastro de requisições");
            }
            StringBuilder sql = new StringBuilder("select distinct ");

            // ** CAMPOS DA CONSULTA
            if (ignorarFilial == true && ocultaNomePessoa == true) {
                sql.append("a.fil_codigo, a.req_codigo, 'Visualização não permitida' as pac_nome, ");
            } else if (ocultaNomePessoa == true) {
                sql.append("a.req_codigo, 'Visualização não permitida' as  pac_nome, ");
            } else if (ignorarFilial == true) {
                sql.append("a.fil_codigo, a.req_codigo, b.pac_nome, ");
            } else {
                sql.append("a.req_codigo, b.pac_nome, ");
            }
            if (!Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA)) {
                sql.append("a.req_data, ");
            }
            sql.append(" a.req_guia, c.med_nome, d.con_fantasia, a.req_matricula, a.des_codigo, ");
            sql.append("pegadescricaoexamerequisicao(a.fil_codigo, a.req_codigo), pegacodigoexamerequisicao(a.fil_codigo, a.req_codigo) ");
            if (ParametrosGerais.getPesquisaCopia()) {
                sql.append(", a.req_codcopia ");
            }
            if (Variaveis.tipoFilialPadrao.equals("C")
                    && ParametrosLocais.getParametro("mostrarHospital") != null
                    && ParametrosLocais.getParametro("mostrarHospital").equals("1")) {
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
            // ** MONTA O FROM E JOINS DA CONSULTA
            sql.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
            if (convenioService.getPossuiCampoPermitirPesquisaApoio()) {
                sql.append("left join convenios con on b.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
            }
            sql.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf=c.med_uf ");
            sql.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            sql.append("left join pacientescontatos e on a.fil_codigo = e.fil_codigo and a.pac_codigo = e.pac_codigo and a.pco_codigo = e.pco_codigo ");
            sql.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
            sql.append("left join examerequisicao exm on a.fil_codigo = exm.fil_codigo and a.req_codigo = exm.req_codigo ");
            sql.append("left join exames exame on exm.fil_codigo = exame.fil_codigo and exm.exa_codigo = exame.exa_codigo ");

            p.setSql(sql.toString());
            p.removerCampos();

            // ** CAMPOS DA PESQUISA COM O TITULO E A FORMATACAO
            // (TIPO: 0-ALFA OU 1-NUM OU 2-DATA)
            if (ignorarFilial == true) {
                p.adicionaCampo("a.fil_codigo", "Fil.", 1, "", 3);
            }

            p.adicionaCampo("a.req_codigo", "Código", 1, "", 3);

            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                if (ocultaNomePessoa) {
                    p.adicionaCampo("pac_nome", "Paciente", 0, "", 2, 3);
                } else {
                    p.adicionaCampo("pac_nome", "Paciente", 0, "", 2);
                }
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                p.adicionaCampo("pac_nome", "Animal", 0, "", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                if (ocultaNomePessoa) {
                    p.adicionaCampo("pac_nome", "Cliente", 0, "", 2, 3);
                } else {
                    p.adicionaCampo("pac_nome", "Cliente", 0, "", 2);
                }
            }
            if (!Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA)) {
                p.adicionaCampo("a.req_data", "Data", 2, "##/##/####", 3);
            }
            p.adicionaCampo("req_guia", "Guia", 0, "", 3);
            p.adicionaCampo("med_nome", "Médico", 0, "", 2);
            p.adicionaCampo("d.con_fantasia", "Convênio", 0, "", 2);
            p.adicionaCampo("req_matricula", "Matrícula", 0, "", 3);

            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("a.des_codigo", "Modal.", 0, "", 2);
            } else {
                p.adicionaCampo("a.des_codigo", "Destino", 0, "", 2);
            }

            p.adicionaCampo("exa_descricao", "Descrição Exames", 0, "", 2, 1);

            p.adicionaCampo("exm.exa_codigo", "Exames", 0, "", 3, 1);

            if (ParametrosGerais.getPesquisaCopia()) {
                p.adicionaCampo("req_codcopia", "Cópia", 1, "", 3);
            }

            if (Variaveis.tipoFilialPadrao.equals("C")
                    && ParametrosLocais.getParametro("mostrarHospital") != null
                    && ParametrosLocais.getParametro("mostrarHospital").equals("1")) {
                p.adicionaCampo("req_prontuario", "Prontuário", 0, "", 2);
                p.adicionaCampo("req_prescricao", "Prescrição", 0, "", 2);
            }

            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_datanasc", "Nascimento", 2, "", 3);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_proprietario", "Proprietario", 0, "", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("pac_razaosocial", "Razão Social", 0, "", 2);
                p.adicionaCampo("pac_cnpj", "CNPJ", 0, "##.###.###/####-##", 3);
                p.adicionaCampo("pac_sif", "SIF", 0, "", 2);
                p.adicionaCampo("con_razao", "Razão convênio", 0, "", 2);
                p.adicionaCampo("req_datarecebimentoproduto", "Data receb.", 2, "", 3, 2);
                p.adicionaCampo("req_descricaoproduto", "Produto", 0, "", 2, 1);
                p.adicionaCampo("req_numeroregistroproduto", "Registro", 0, "", 3, 1);
                p.adicionaCampo("req_numeroloteproduto", "Lote", 0, "", 3, 1);
                p.adicionaCampo("req_marcaproduto", "Marca", 0, "", 2, 1);
                p.adicionaCampo("req_lacreproduto", "Lacre", 0, "", 3, 1);
                p.adicionaCampo("req_lacreprodutocontra", "Lacre CP", 0, "", 3, 1);
                p.adicionaCampo("req_lacreprodutocontraempresa", "Lacre Empresa", 0, "", 3, 1);
                p.adicionaCampo("req_doctoreferenciaproduto", "Documento Referência", 0, "", 3, 1);
                p.adicionaCampo("req_nrsolicitacaoproduto", "Nr. Solicitação", 0, "", 3, 1);
                p.adicionaCampo("pco_nome", "Resp.", 0, "", 2, 1);
                p.adicionaCampo("ent_fantasia", "Responsável", 0, "", 2, 1);
                p.adicionaCampo("req_anoprpproduto", "Ano", 1, "", 3, 1);
                p.adicionaCampo("req_cicloprpproduto", "Ciclo", 0, "", 3, 1);
                p.adicionaCampo("req_amostraprpproduto", "Amostra", 0, "", 3, 1);
                p.adicionaCampo("req_areaproduto", "Área", 0, "", 3, 1);

            }

            // ** FILTRO INICIAL DA PESQUISA (NOME DO CAMPO, TIPO)
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                if (ocultaNomePessoa == false) {
                    p.setFiltroInicial("Paciente", 2);
                }
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                if (ocultaNomePessoa == false) {
                    p.setFiltroInicial("Animal", 2);
                }
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                if (ocultaNomePessoa == false) {
                    p.setFiltroInicial("Cliente", 2);
                }
            }
            StringBuilder where = new StringBuilder();
            // condicoes where iniciais da consulta
            if (ignorarFilial == true) {
                where.append(" a.req_excluida = false ");
            } else {
                where.append("a.fil_codigo = " + filial + " and a.req_excluida = false ");
            }
            if (codigoPaciente != null && !Funcoes.textoVazio(codigoPaciente)) {
                where.append(" and b.pac_codigo = ").append(codigoPaciente);
            }
            if (codigoRequisicaoRemover != null && !Funcoes.textoVazio(codigoRequisicaoRemover)) {
                where.append(" and a.req_codigo <> ").append(codigoRequisicaoRemover);
            }
            if (codigoConvenio != null && !Funcoes.textoVazio(codigoConvenio)) {
                where.append(" and d.con_codigo = ").append(codigoConvenio);
            }
            if (acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio()) {
                where.append(" and (COALESCE(con.con_permitirpesquisaapoio, false) OR NOT COALESCE(d.con_apoiado, false)) ");
            }else if (acessoLabApoio) {
                where.append(" and COALESCE(d.con_apoiado, false) = false ");
            }
            where.append(" ");
            where.append(condicaoAdicional).append(" ");
            // aplica o filtro montado
            p.setFiltro(where.toString());

            // ** ORDEM DA PESQUISA E EXECUCAO AO ABRIR
            if (ocultaNomePessoa == false) {
                p.setOrdem("Paciente");
            } else {
                p.setOrdem("Código");
            }
            p.setExecutarAoAbrir(false);

            // ** INFORMACAO DA REQUISICAO
            p.addInfoListener(new InfoListener() {
                @Override
                public void chamadaInfo(int requisicao) {
                    if (pai instanceof Laboratorio) {
                        GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) ((Laboratorio) pai).getRootPane().getGlassPane();
                        InfoRequisicao info = new InfoRequisicao(p, glassPaneMensagem);
                        info.setRequisicao(filial, requisicao);
                        info.setVisible(true);
                        ((Laboratorio) pai).getRootPane().setGlassPane(glassPaneMensagem);
                    }
                }
            });

            // ** RECUPERA A PESQUISA AVANCADA ARQUIVADA ANTERIORMENTE
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("requisicao"));
            
            p.setVisible(true);
            p.removeAllInfoListener();
            if (p.selecionouRegistro() == true) {
                gravaPesquisaAnterior("requisicao",p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        
        return null;
    }
    
}
