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

public class Pesquisas
{

    public static Hashtable requisicao(Object pai, final String filial, boolean mostrarCadastro, boolean ignorarFilial, String codigoPaciente, String codigoRequisicaoRemover, String codigoConvenio, boolean acessoLabApoio, boolean ocultaNomePessoa, boolean ocultaDataHora, boolean ocultaConvenio)
    {
        final FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando por requisições");
        ConvenioService convenioService = new ConvenioService();
        if (p != null)
        {
            p.setRequisicao(true);
            if (mostrarCadastro)
            {
                p.setTelaCadastro(Requisicao.getModuloAcesso(), "Cadastro de requisições");
            }

            StringBuilder sql = new StringBuilder("select distinct ");
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
            {
                if (ignorarFilial)
                {
                    sql.append("a.fil_codigo, a.req_codigo, ");
                    if (ocultaNomePessoa)
                    {
                        sql.append("'Visualização não permitida' as pac_nome, ");
                        sql.append("'Visualização não permitida").append("' as pac_nomesocial,  ");
                    }
                    else
                    {
                        sql.append("b.pac_nome, ");
                        sql.append("b.pac_nomesocial, ");
                    }
                }
                else
                {
                    sql.append("a.req_codigo, ");
                    if (ocultaNomePessoa)
                    {
                        sql.append("'Visualização não permitida' as pac_nome, ");
                        sql.append("'Visualização não permitida").append("' as pac_nomesocial,  ");
                    }
                    else
                    {
                        sql.append("b.pac_nome, ");
                        sql.append("b.pac_nomesocial, ");
                    }
                }
            }
            else
            {
                if (ignorarFilial)
                {
                    sql.append("a.fil_codigo, a.req_codigo, ");
                    if (ocultaNomePessoa)
                    {
                        sql.append("'Visualização não permitida' as pac_nome, ");
                    }
                    else
                    {
                        sql.append("b.pac_nome, ");
                    }

                }
                else
                {
                    sql.append("a.req_codigo, ");
                    if (ocultaNomePessoa)
                    {
                        sql.append("'Visualização não permitida").append("' as pac_nome,  ");
                    }
                    else
                    {
                        sql.append("b.pac_nome, ");
                    }
                }
            }
            if (!ocultaDataHora)
            {
                sql.append("a.req_data, ");
            }
            sql.append(" a.req_guia, c.med_nome, ");
            if (!ocultaConvenio)
            {
                sql.append("d.con_fantasia, ");
            }
            else
            {
                sql.append("'Visualização não permitida' as con_fantasia, ");
            }
            sql.append("a.req_matricula, a.des_codigo, ");
            sql.append("pegadescricaoexamerequisicao(a.fil_codigo, a.req_codigo), pegacodigoexamerequisicao(a.fil_codigo, a.req_codigo) ");
            if (ParametrosGerais.getPesquisaCopia())
            {
                sql.append(", a.req_codcopia ");
            }
            if (Variaveis.tipoFilialPadrao.equals("C") && ParametrosLocais.getParametro("mostrarHospital") != null && ParametrosLocais.getParametro("mostrarHospital").equals("1"))
            {
                sql.append(", a.req_prontuario ");
                sql.append(", a.req_prescricao ");
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
            {
                sql.append(", b.pac_cpf, b.pac_datanasc ");
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            {
                sql.append(", b.pac_cpf, b.pac_proprietario ");
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            {
                if (!ocultaNomePessoa)
                {
                    sql.append(", b.pac_razaosocial, b.pac_cnpj, b.pac_sif,");
                }
                else
                {
                    sql.append(", 'Visualização não permitida', b.pac_cnpj, b.pac_sif,");
                }
                if (!ocultaConvenio)
                {
                    sql.append(" d.con_razao, ");
                }
                else
                {
                    sql.append("'Visualização não permitida',");
                }
                sql.append(" a.req_datarecebimentoproduto, a.req_descricaoproduto, a.req_numeroregistroproduto, a.req_numeroloteproduto,  ");
                sql.append("a.req_marcaproduto, a.req_lacreproduto, a.req_lacreprodutocontra, a.req_lacreprodutocontraempresa, a.req_doctoreferenciaproduto, ");
                sql.append("a.req_nrsolicitacaoproduto, e.pco_nome, ent.ent_fantasia, a.req_anoprpproduto, a.req_cicloprpproduto, a.req_amostraprpproduto, a.req_areaproduto ");
            }
            sql.append("from requisicao a ");
            sql.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
            if (convenioService.getPossuiCampoPermitirPesquisaApoio())
            {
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
            if (ignorarFilial)
            {
                p.adicionaCampo("a.fil_codigo", "Fil.", 1, "", 3);
            }
            p.adicionaCampo("a.req_codigo", "Código", 1, "", 3);
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
            {
                if (ocultaNomePessoa)
                {
                    p.adicionaCampo("pac_nome", "pac_nomesocial", "Paciente", 8, "", 2, 3, true, false);
                    p.adicionaCampo("pac_nomesocial", "Nome Social", 0, "", 2, 1, true, false);
                }
                else
                {
                    p.adicionaCampo("pac_nome", "pac_nomesocial", "Paciente", 8, "", 2, 2, true, false);
                    p.adicionaCampo("pac_nomesocial", "Nome Social", 0, "", 2, 1, true, false);
                }
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            {
                p.adicionaCampo("pac_nome", "Animal", 0, "", 2);
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            {
                if (ocultaNomePessoa)
                {
                    p.adicionaCampo("pac_nome", "Cliente", 0, "", 2, 3);
                }
                else
                {
                    p.adicionaCampo("pac_nome", "Cliente", 0, "", 2);
                }
            }
            if (!ocultaDataHora)
            {
                p.adicionaCampo("a.req_data", "Data", 2, "##/##/####", 3);
            }
            p.adicionaCampo("req_guia", "Guia", 0, "", 3);
            p.adicionaCampo("med_nome", "Médico", 0, "", 2);
            if (ocultaConvenio)
            {
                p.adicionaCampo("d.con_fantasia", "Convênio", 0, "", 2, 3);
            }
            else
            {
                p.adicionaCampo("d.con_fantasia", "Convênio", 0, "", 2);
            }
            p.adicionaCampo("req_matricula", "Matrícula", 0, "", 3);
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            {
                p.adicionaCampo("a.des_codigo", "Modal.", 0, "", 2);
            }
            else
            {
                p.adicionaCampo("a.des_codigo", "Destino", 0, "", 2);
            }
            p.adicionaCampo("exa_descricao", "Descrição Exames", 0, "", 2, 1);
            p.adicionaCampo("exm.exa_codigo", "Exames", 0, "", 3, 1);

            if (ParametrosGerais.getPesquisaCopia())
            {
                p.adicionaCampo("req_codcopia", "Cópia", 1, "", 3);
            }
            if (Variaveis.tipoFilialPadrao.equals("C") && ParametrosLocais.getParametro("mostrarHospital") != null && ParametrosLocais.getParametro("mostrarHospital").equals("1"))
            {
                p.adicionaCampo("req_prontuario", "Prontuário", 0, "", 2);
                p.adicionaCampo("req_prescricao", "Prescrição", 0, "", 2);
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
            {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_datanasc", "Nascimento", 2, "", 3);
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_proprietario", "Proprietário", 0, "", 2);
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            {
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
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
            {
                if (!ocultaNomePessoa)
                {
                    p.setFiltroInicial("Paciente", 2);
                }
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            {
                if (!ocultaNomePessoa)
                {
                    p.setFiltroInicial("Animal", 2);
                }
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            {
                if (!ocultaNomePessoa)
                {
                    p.setFiltroInicial("Cliente", 2);
                }
            }

            StringBuilder where = new StringBuilder();
            if (ignorarFilial)
            {
                where.append(" a.req_excluida = false ");
            }
            else
            {
                where.append("a.fil_codigo = " + filial + " and a.req_excluida = false ");
            }
            if (codigoPaciente != null && !Funcoes.textoVazio(codigoPaciente))
            {
                where.append(" and b.pac_codigo = ").append(codigoPaciente);
            }
            if (codigoRequisicaoRemover != null && !Funcoes.textoVazio(codigoRequisicaoRemover))
            {
                where.append(" and a.req_codigo <> ").append(codigoRequisicaoRemover);
            }

            if (codigoConvenio != null && !Funcoes.textoVazio(codigoConvenio))
            {
                where.append(" and d.con_codigo = ").append(codigoConvenio);
            }

            if (acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio())
            {
                where.append(" and (COALESCE(con.con_permitirpesquisaapoio, false) OR NOT COALESCE(d.con_apoiado, false)) ");
            }
            else if (acessoLabApoio)
            {
                where.append(" and COALESCE(d.con_apoiado, false) = false ");
            }

            p.setFiltro(where.toString());
            if (!ocultaNomePessoa)
            {
                p.setOrdem("Paciente");
            }
            else
            {
                p.setOrdem("Código");
            }

            p.setExecutarAoAbrir(false);
            p.addInfoListener(new InfoListener()
            {
                @Override
                public void chamadaInfo(int requisicao)
                {
                    if (pai instanceof Laboratorio)
                    {
                        GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) ((Laboratorio) pai).getRootPane().getGlassPane();
                        InfoRequisicao info = new InfoRequisicao(p, glassPaneMensagem);
                        info.setRequisicao(filial, requisicao);
                        info.setVisible(true);
                        ((Laboratorio) pai).getRootPane().setGlassPane(glassPaneMensagem);
                    }
                }
            });

            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("requisicao"));
            p.setVisible(true);
            p.removeAllInfoListener();
            if (p.selecionouRegistro())
            {
                gravaPesquisaAnterior("requisicao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }        
        }

        return null;
    }
}
