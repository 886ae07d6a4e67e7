package evtevex.laboratorio.financeiro.faturamento;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.service.financeiro.FaturaExamesService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JPanel;

public class FaturaExames extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    protected final JPanel          panelDireitoExames   = new JPanel();

    private       int             codigoFatura         = -1;
    protected     Date            dataVencimento       = null;
    protected     Date            dataInicio           = null;
    protected     Date            dataFim              = null;

    private final CheckItemFiltro itemConvenio         = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);

    protected     String          codigoConvenio       = null;



    // Grava a fatura: cabeçalho, exames faturados, guias agrupadas, exames e requisições.
    protected boolean salvar() {

        boolean retorno = true;

        System.gc();

        LinhasTabela modeloFatura = FuncoesGerais.pegaModeloFatura(this.panelDireitoExames);

        if (modeloFatura != null &&
           (modeloFatura.getRowCount() != 1 || !(modeloFatura.getValueAt(0, 0) instanceof DadosTotalGeral))) {

            if (!FuncoesGerais.haExamesFaturamento(this.panelDireitoExames)) {
                Funcoes.mensagem(this, "Deve haver pelo menos um exame selecionado para salvar o faturamento.", 2);
                return false;
            }

            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();

            SplashMensagem splash = SplashMensagem.getInstancia(this);
            try {

                String msg = "Aguarde, salvando dados do faturamento. ";
                splash.mostrar(msg);

                if (!(modeloFatura.getValueAt(modeloFatura.getRowCount() - 1, 0) instanceof DadosTotalGeral)) {
                    Funcoes.mensagem(this, "Não foi possível obter dados para faturamento", 1);
                    return false;
                }

                DadosTotalGeral total = (DadosTotalGeral) modeloFatura.getValueAt(modeloFatura.getRowCount() - 1, 0);

                String codigo = DBUtil.getSequencia(st, "fatura", true);
                codigoFatura = Integer.parseInt(codigo);

                if (this.itemConvenio.getSelecionados(0) != null)
                    codigoConvenio = this.itemConvenio.getSelecionados(0)[0];

                buf.delete(0, buf.length());
                buf.append(" insert ");
                buf.append("   into fatura (fil_codigo ");
                buf.append("               ,fat_codigo ");
                buf.append("               ,fat_dtemis ");
                buf.append("               ,fat_dtvenc ");
                buf.append("               ,fat_dtinicio ");
                buf.append("               ,fat_dtfim ");
                buf.append("               ,fat_qtderequisicao ");
                buf.append("               ,fat_qtdeexames ");
                buf.append("               ,fat_totalexames ");
                buf.append("               ,fat_totalexamesch ");
                buf.append("               ,fat_totalmateriais ");
                buf.append("               ,fat_percdesconto ");
                buf.append("               ,fat_percacrescimo ");
                buf.append("               ,fat_despcobranca ");
                buf.append("               ,fat_adicional ");
                buf.append("               ,fat_mensagem ");
                buf.append("               ,con_codigo ");
                buf.append("               ,usr_codigo ");
                buf.append("               ,fat_datahora ");
                buf.append("               ,fat_descricaoacrescimo ");
                buf.append("               ,fat_descricaodesconto ");
                buf.append("               ,fat_qtdeguias ");
                buf.append(" ) ");
                buf.append(" values (").append(Variaveis.filialPadrao);
                buf.append("        ,").append(codigo);
                buf.append("        ,current_date ");
                buf.append("        ,'").append(Funcoes.formataData("MM/dd/yyyy", dataVencimento)).append("' ");
                buf.append("        ,'").append(Funcoes.formataData("MM/dd/yyyy", dataInicio)).append("' ");
                buf.append("        ,'").append(Funcoes.formataData("MM/dd/yyyy", dataFim)).append("' ");
                buf.append("        ,").append(total.getQtdeRequisicoes());
                buf.append("        ,").append(total.getQtdeExames());
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getTotalExames())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getTotalExamesCH())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getTotalMateriais())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getPercentualBonus())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getPercentualAcrescimo())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getCobranca())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getAdicional())));
                buf.append("        ,").append((total.getMensagem() == null ? " null " : " '" + StringUtil.textoDB(total.getMensagem()) + "' "));
                buf.append("        ,").append(codigoConvenio);
                buf.append("        ,'").append(Variaveis.login).append("' ");
                buf.append("        ,current_timestamp ");
                buf.append("        ,").append((total.getDescricaoAcrescimo() == null ? " null " : " '" + StringUtil.textoDB(total.getDescricaoAcrescimo()) + "' "));
                buf.append("        ,").append((total.getDescricaoDesconto() == null ? " null " : " '" + StringUtil.textoDB(total.getDescricaoDesconto()) + "' "));
                buf.append("        ,").append(total.getQtdeGuias());
                buf.append(" ) ");

                Conexao.execute(Variaveis.filialPadrao, st, buf.toString());

                System.gc();

                ListaValoresExamesPai listaExamesPai = new ListaValoresExamesPai();
                for (int i=0; i<modeloFatura.getRowCount()-1; i++) {

                    DadosFaturamento dados = (DadosFaturamento) modeloFatura.getValueAt(i, 0);
                    splash.setText(msg + (i * 100 / modeloFatura.getRowCount()) + "%");

                    if (dados.getFaturar()) {

                        FaturaExamesService serviceFaturaExames = new FaturaExamesService();
                        serviceFaturaExames.insert(codigo, Variaveis.filialPadrao, dados);

                        listaExamesPai.clear();

                        for (int j=0; j<dados.getExamesCount(); j++) {

                            DadosExameFaturamento exame = dados.getExame(j);

                            if (exame.getFaturar()) {

                                buf.delete(0, buf.length());
                                buf.append(" insert ");
                                buf.append("   into faturaexamerequisicao (fil_codigo ");
                                buf.append("                              ,fil_kodigo ");
                                buf.append("                              ,fat_codigo ");
                                buf.append("                              ,req_codigo ");
                                buf.append("                              ,exa_codigo ");
                                buf.append("                              ,mco_codigo ");
                                buf.append("                              ,fer_total ");
                                buf.append("                              ,fer_totalch ");
                                buf.append("                              ,fer_totalmateriais ");
                                buf.append("                              ,exa_codfilho ");
                                buf.append("                              ,mco_codfilho ");
                                buf.append("                              ,fer_valorch ");
                                buf.append("                              ,fer_vlrbalcaoconvenio ");
                                buf.append("                              ,fer_ordem ");
                                buf.append("                              ,fer_custocbhpm ");
                                buf.append("                              ,fer_ucocbhpm ");
                                buf.append("                              ,fer_portecbhpm ");
                                buf.append("                              ,fer_valorportecbhpm ");
                                buf.append("                              ,met_codigo) ");
                                buf.append(" values (").append(Variaveis.filialPadrao);
                                buf.append("        ,").append(String.valueOf(dados.getCodigoFilial()));
                                buf.append("        ,").append(codigo);
                                buf.append("        ,").append(dados.getRequisicao());

                                DadosExamePaiAgrupamento examePai = exame.getExamePai();

                                if (examePai != null && !exame.isExamePaiAgrupamentoRequisicao()) {
                                    buf.append(", '").append(examePai.getCodigo()).append("' ");
                                    buf.append(", ").append(String.valueOf(examePai.getMaterial()));
                                }
                                else {
                                    buf.append(", '").append(exame.getCodigoExame()).append("' ");
                                    buf.append(", ").append(String.valueOf(exame.getCodigoMaterial()));
                                }
                                buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorExame())));
                                buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExame())));
                                buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorMaterial())));
                                buf.append(", '").append(exame.getCodigoExame()).append("' ");
                                buf.append(", ").append(exame.getCodigoMaterial());
                                buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCH())));
                                buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorBalcao())));
                                buf.append(", ").append(j);

                                if (dados.isTabelaTipoCBHPM()) {
                                    buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getCustoCBHPM())));
                                    buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getUcoCBHPM())));

                                    if (exame.getPorteCBHPM() != null)
                                        buf.append(", '").append(String.valueOf(exame.getPorteCBHPM())).append("' ");
                                    else
                                        buf.append(", null ");

                                    buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorPorteCBHPM())));
                                }
                                else {
                                    buf.append(", null ");
                                    buf.append(", null ");
                                    buf.append(", null ");
                                    buf.append(", null ");
                                }
                                buf.append(", ").append(exame.getCodigoMetodologia());
                                buf.append(")");

                                Conexao.execute(Variaveis.filialPadrao, st, buf.toString());

                                if (exame.getExamePai() != null && !exame.getExamePai().getCodigo().equalsIgnoreCase(exame.getCodigoExame()) && !exame.isExamePaiAgrupamentoRequisicao()) {

                                    if (!exame.isExamePaiAgrupamentoRequisicao()) {

                                        listaExamesPai.adicionaValorExame(exame.getExamePai().getCodigo(),
                                                                          exame.getExamePai().getMaterial(),
                                                                          exame.getValorCHExame(),
                                                                          exame.getValorCH());

                                        buf.delete(0, buf.length());
                                        buf.append(" update examerequisicaoguiaagrupada ");
                                        buf.append("    set exg_deveguia = ").append(exame.getDeveGuia());

                                        if (exame.getCodigoGuia() != null)
                                            buf.append("       ,exg_guia = '").append(StringUtil.textoDB(exame.getCodigoGuia())).append("' ");
                                        else
                                            buf.append("       ,exg_guia = null ");

                                        if (exame.getValidadeGuia() != null)
                                            buf.append("       ,exg_validadeguia = '").append(exame.getValidadeGuia()).append("' ");
                                        else
                                            buf.append("       ,exg_validadeguia = null ");

                                        if (exame.getDataGuia() != null)
                                            buf.append("       ,exg_dataguia = '").append(exame.getDataGuia()).append("' ");
                                        else
                                            buf.append("       ,exg_dataguia = null ");

                                        buf.append("  where fil_codigo = ").append(dados.getCodigoFilial());
                                        buf.append("    and exa_codigo = '").append(examePai.getCodigo()).append("' ");
                                        buf.append("    and exa_codfilho = '").append(exame.getCodigoExame()).append("' ");
                                        buf.append("    and mco_codigo = ").append(String.valueOf(examePai.getMaterial()));
                                        buf.append("    and mco_codfilho = ").append(String.valueOf(exame.getCodigoMaterial()));
                                        buf.append("    and req_codigo = ").append(dados.getRequisicao());

                                        int qtde = Conexao.executeUpdate(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
                                        if (qtde == 0) {

                                            buf.delete(0, buf.length());

                                            buf.append(" insert into examerequisicaoguiaagrupada(fil_codigo, exa_codigo, exa_codfilho, mco_codigo, mco_codfilho, req_codigo, exg_guia, exg_validadeguia, exg_dataguia, exg_deveguia) ");
                                            buf.append("      values(").append(dados.getCodigoFilial());
                                            buf.append("            ,'").append(examePai.getCodigo()).append("' ");
                                            buf.append("            ,'").append(exame.getCodigoExame()).append("' ");
                                            buf.append("            ,").append(String.valueOf(examePai.getMaterial()));
                                            buf.append("            ,").append(String.valueOf(exame.getCodigoMaterial()));
                                            buf.append("            ,").append(dados.getRequisicao());

                                            if (exame.getCodigoGuia() != null)
                                                buf.append("            ,'").append(StringUtil.textoDB(exame.getCodigoGuia())).append("' ");
                                            else
                                                buf.append("            ,null ");

                                            if (exame.getValidadeGuia() != null)
                                                buf.append("          ,'").append(exame.getValidadeGuia()).append("' ");
                                            else
                                                buf.append("          ,null ");

                                            if (exame.getDataGuia() != null)
                                                buf.append("          ,'").append(exame.getDataGuia()).append("' ");
                                            else
                                                buf.append("          ,null ");

                                            buf.append("            ,").append(exame.getDeveGuia());
                                            buf.append(") ");

                                            Conexao.executeUpdate(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
                                        }
                                    }
                                }
                                else {
                                    buf.delete(0, buf.length());
                                    buf.append(" update examerequisicao ");

                                    if (exame.isConvenioRepasse()) {
                                        buf.append("  set exr_datafaturarepasse = current_timestamp ");
                                        buf.append("     ,usr_codfaturarepasse = '").append(Variaveis.login).append("' ");
                                        buf.append("     ,exr_valorchrepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHRepasse())));
                                        buf.append("     ,exr_valorchexamerepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExameRepasse())));

                                        if (!dados.isTabelaTipoCBHPM()) {
                                            buf.append("   ,exr_valorcustorepasse = null ");
                                            buf.append("   ,exr_valorucorepasse = null ");
                                            buf.append("   ,exr_valorporterepasse = null ");
                                            buf.append("   ,exr_porterepasse = null ");
                                        }
                                        else {
                                            buf.append("   ,exr_valorcustorepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getCustoCBHPMRepasse())));
                                            buf.append("   ,exr_valorucorepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getUcoCBHPMRepasse())));
                                            buf.append("   ,exr_valorporterepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorPorteCBHPMRepasse())));
                                            buf.append("   ,exr_porterepasse = '").append(StringUtil.textoDB(exame.getPorteCBHPMRepasse())).append("' ");
                                        }
                                    }
                                    else {
                                        buf.append("  set exr_datafatura = current_timestamp ");
                                        buf.append("     ,usr_codfatura = '").append(Variaveis.login).append("' ");
                                        buf.append("     ,exr_vlrch = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCH())));
                                        buf.append("     ,exr_vlrchexame = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExame())));

                                        if (!dados.isTabelaTipoCBHPM()) {
                                            buf.append("   ,exr_valorcusto = null ");
                                            buf.append("   ,exr_valoruco = null ");
                                            buf.append("   ,exr_valorporte = null ");
                                            buf.append("   ,exr_porte = null ");
                                        }
                                        else {
                                            buf.append("   ,exr_valorcusto = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getCustoCBHPM())));
                                            buf.append("   ,exr_valoruco = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getUcoCBHPM())));
                                            buf.append("   ,exr_valorporte = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorPorteCBHPM())));
                                            buf.append("   ,exr_porte = '").append(StringUtil.textoDB(exame.getPorteCBHPM())).append("' ");
                                        }
                                    }
                                    buf.append(", exr_vlrbalcaoconvenio = ");
                                    buf.append(Funcoes.limpaDecimal(String.valueOf(exame.getValorBalcao())));

                                    if (!exame.isConvenioRepasse()) {
                                        buf.append(" , exr_deveguia = ").append(exame.getDeveGuia());
                                        buf.append(" , exr_guia = '").append(StringUtil.textoDB(exame.getCodigoGuia()).trim()).append("' ");
                                        if (exame.getValidadeGuia() != null)
                                            buf.append(" , exr_validadeguia = '").append(exame.getValidadeGuia()).append("' ");
                                        else
                                            buf.append(" , exr_validadeguia = null ");
                                    }

                                    buf.append(" where fil_codigo = ").append(dados.getCodigoFilial());
                                    buf.append("   and req_codigo = ").append(dados.getRequisicao());
                                    buf.append("   and exa_codigo = '").append(exame.getCodigoExame()).append("' ");
                                    buf.append("   and mco_codigo = ").append(String.valueOf(exame.getCodigoMaterial()));

                                    Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, buf.toString());

                                    // atualiza autoexporta
                                    if (examePai != null && !exame.isExamePaiAgrupamentoRequisicao())
                                        ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(), examePai.getCodigo(), examePai.getMaterial(), "U", "U", st);
                                    else
                                        ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(), exame.getCodigoExame(), exame.getCodigoMaterial().intValue(), "U", "U", st);
                                }
                            }

                        }

                        System.gc();

                        // atualiza os valores acumulados dos exames pai
                        ArrayList<ValorExamePai> listaValores = listaExamesPai.lista;
                        ValorExamePai exame = null;

                        for (int j=0; j < listaValores.size(); j++) {

                            exame = listaValores.get(j);
                            buf.delete(0, buf.length());
                            buf.append(" update examerequisicao ");
                            buf.append("    set ");

                            if (dados.getCodigoConvenio() != dados.getCodigoConvenioPrincipal()) {
                                buf.append("  exr_valorchrepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.valorCH.setScale(2, RoundingMode.HALF_UP).doubleValue())));
                                buf.append(" ,exr_valorchexamerepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.valorCHExame.setScale(2, RoundingMode.HALF_UP).doubleValue())));
                                buf.append(" ,exr_datafaturarepasse = current_timestamp ");
                                buf.append(" ,usr_codfaturarepasse = '").append(Variaveis.login).append("' ");
                            }
                            else {
                                buf.append("  exr_vlrch = ").append(Funcoes.limpaDecimal(String.valueOf(exame.valorCH.setScale(2, RoundingMode.HALF_UP).doubleValue())));
                                buf.append(" ,exr_vlrchexame = ").append(Funcoes.limpaDecimal(String.valueOf(exame.valorCHExame.setScale(2, RoundingMode.HALF_UP).doubleValue())));
                                buf.append(" ,exr_datafatura = current_timestamp ");
                                buf.append(" ,usr_codfatura = '").append(Variaveis.login).append("' ");
                            }

                            buf.append(" where fil_codigo = ").append(dados.getCodigoFilial());
                            buf.append("   and req_codigo = ").append(dados.getRequisicao());
                            buf.append("   and exa_codigo = '").append(exame.codigoExame).append("' ");
                            buf.append("   and mco_codigo = ").append(exame.codigoMaterial);

                            Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
                        }

                        buf.delete(0, buf.length());
                        buf.append(" update requisicao ");
                        buf.append("    set ");

                        if (dados.getCodigoConvenio() == dados.getCodigoConvenioPrincipal()) {
                            buf.append("  req_guia = '").append(StringUtil.textoDB(dados.getGuia() != null && !dados.getGuia().equals("-1") ? dados.getGuia() : "")).append("' ");
                            buf.append(" ,req_guiaprincipal = '").append(StringUtil.textoDB(dados.getGuiaPrincipal() != null && !dados.getGuiaPrincipal().equals("-1") ? dados.getGuiaPrincipal() : "")).append("' ");
                        }
                        else {
                            buf.append("  req_guiarepasse = '").append(StringUtil.textoDB(dados.getGuiaRepasse() != null && !dados.getGuiaRepasse().equals("-1") ? dados.getGuiaRepasse() : "")).append("' ");
                            buf.append(" ,req_guiaprincipalrepasse = '").append(StringUtil.textoDB(dados.getGuiaPrincipal() != null && !dados.getGuiaPrincipal().equals("-1") ? dados.getGuiaPrincipal() : "")).append("' ");
                            if (dados.getValidadeGuiaRepasse() != null)
                                buf.append(" ,req_validadeguiarepasse = '").append(dados.getValidadeGuiaRepasse()).append("' ");
                            else
                                buf.append(" ,req_validadeguiarepasse = null ");
                        }

                        buf.append(" where fil_codigo = ").append(dados.getCodigoFilial());
                        buf.append("   and req_codigo = ").append(dados.getRequisicao());

                        Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
                    }
                }

                Conexao.arquivaSQL();
            }
            catch (Exception ex) {
                retorno = false;
                try {
                    Conexao.anulaSQL();
                }
                catch (SQLException ex1) {
                    ;
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames (1045)");
            }
            finally {
                Conexao.fecharStatement(st);
                splash.apagar();

                System.gc();
            }
        }
        else {
            Funcoes.mensagem(this, "Não há requisições à serem faturadas", 2);
            return false;
        }

        return retorno;
    }
}
