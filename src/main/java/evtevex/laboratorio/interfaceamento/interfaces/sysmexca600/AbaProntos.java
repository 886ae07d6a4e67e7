package evtevex.laboratorio.interfaceamento.interfaces.sysmexca600;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * Ready-results tab whose only change is the repeat action. It gathers the LIS exam codes to
 * repeat and sends the request to the equipment again with action "A".
 */
public class AbaProntos extends AbaDefaultProntos
{
    public AbaProntos(JFrame parent, AbstractInterfaceamento equip)
    {
        super(parent, equip);
    }

    @Override
    public void repetirExame()
    {
        // With no row selected there is nothing to repeat.
        final int row = tabelaExames.getSelectedRow();
        if (row < 0) return;

        // pega a linha inteira de exame selecionada
        ArrayList requisicaoExames = getRequisicaoExames(row, exames);
        // The list is copied so the selection screen can replace or trim it without changing the
        // tab's own list. The row arrays inside are still shared.
        requisicaoExames = (ArrayList) requisicaoExames.clone();

        String codigoApoiado = null;

        // A request with several exams always asks the user which ones to repeat.
        if (requisicaoExames.size() > 1)    // eh multiguia, tem mais de um exame
        {
            SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
            tela.setVisible(true);
            requisicaoExames = tela.getRequisicaoExames();
        }
        else
        {
            Object[] exame = (Object[]) requisicaoExames.get(0);

            String aux = (String)exame[getColIndice("Código")];
            // With grouped guides the Multiguia code is used instead of Código, and it carries the
            // filial prefix.
            if (ParametrosGerais.isAgruparGuiasInterface() == true)
            {
                aux = (String)exame[getColIndice("Multiguia")];
            }

            // separa o código da requisição da filial
            String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
            // obtém o código da interface
            String int_codigo = (String)exame[getColIndice("Interface")];

            String exa_codigo = (String) exame[getColIndice("Exame")];
            String mco_codigo = (String) exame[getColIndice("Cód. Mat.")];
            codigoApoiado = (String)exame[getColIndice("Cod. Apoiado")];

            // verifica se o exame é desmembrado, se for, mostra a tela de seleção de exames
            try
            {
                // A single exam opens the selection screen only when it is split (desmembrado). If
                // the lookup fails, the stack trace is printed and the exam is repeated as it is.
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo) == true)
                {
                    SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
                    tela.setVisible(true);
                    requisicaoExames = tela.getRequisicaoExames();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }

        // Each code is appended followed by a space, so the string is trimmed before sending, e.g.
        // " AP TP " becomes "AP TP".
        String exames = " ";
        final ArrayList<Integer> linhas = new ArrayList<Integer>();

        // varre todos os exames da linha de repetição
        for (int i = 0; i < requisicaoExames.size(); i++)
        {
            // obtém a linha de repetição
            Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
            String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
            if (ParametrosGerais.isAgruparGuiasInterface() == true)
            {
                reqRepetir = (String)linhaRepeticao[getColIndice("Multiguia")];
            }

            String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
            String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];

            // varre as linhas de todos os exames prontos
            for (int j = 0; j < tabelaExames.getRowCount(); j++)
            {
                // Every row of the ready table is compared, so the same exam and material on
                // several rows is added once per row.
                Object[] linhaProntos = tabelaExames.getRow(j);
                String reqPronto = (String) linhaProntos[getColIndice("Código")];
                if (ParametrosGerais.isAgruparGuiasInterface() == true)
                {
                    reqPronto = (String)linhaProntos[getColIndice("Multiguia")];
                }

                // obtém todas as linhas onde o campo código da requisição é igual ao daquele que eu quero repetir
                if (reqRepetir.equalsIgnoreCase(reqPronto) == true)
                {
                    String exaPronto = (String) linhaProntos[getColIndice("Exame")];
                    String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];

                    // compara o nome do exame e o código do material
                    if (exaRepetir.equalsIgnoreCase(exaPronto) == true && matRepetir.equalsIgnoreCase(matPronto) == true)
                    {
                        ArrayList desmembrado;
                        // verifica se o exame é desmembrado
                        try
                        {
                            // The last element of the row is read as the list of split LIS codes.
                            // Any failure here, such as a failed cast, means the exam is not
                            // split.
                            desmembrado = (ArrayList) linhaRepeticao[linhaRepeticao.length - 1];
                        }
                        catch (Exception e)
                        {
                            desmembrado = null;
                        }

                        if (desmembrado != null)
                        {
                            // varre os códigos LIS desmembrados do exame
                            for (int k = 0; k < desmembrado.size(); k++)
                            {
                                // In a split list, index 1 holds the LIS code and the last element
                                // holds the situation. Only entries marked SIT_REPETIR are added.
                                Object[] exame = (Object[])desmembrado.get(k);
                                String situacao = (String)exame[exame.length - 1];
                                if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) == true)
                                {
                                    // pega o código LIS da linha de repetição para colocar na lista de exames a ser repetidos
                                    exames += exame[1] + " ";
                                }
                            }
                            // guarda o índice desta linha somente uma vez para reload posterior
                            linhas.add(j);
                        }
                        else
                        {
                            String sit = (String) linhaRepeticao[getColIndice("Sit")];
                            // A lone exam may be repeated while still marked ready. In a
                            // multi-exam selection only rows marked for repeat count.
                            if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) || (requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO)))
                            {
                                // pega o código LIS da linha de repetição (que é igual ao código LIS do exame em prontos) para colocar na lista de exames a ser repetidos
                                exames += exaPronto + " ";
                                // guarda o índice desta linha para reload posterior
                                linhas.add(j);
                            }
                        }
                    }
                }
            }
        }

        // Nothing is sent when no code was collected, e.g. the user unmarked every exam.
        if (existeExame(exames) == true)
        {
            try
            {
                // Patient, tube and rack data come from the first matched row. linhas cannot be
                // empty here, because every path that adds a code also adds a row index.
                String req_codigo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Código"));
                String rec_codigo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Tubo"));
                String mco_codigo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Cód. Mat."));
                String pac_sexo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("S"));
                String pac_idade = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Ide"));
                String pac_nome = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Paciente"));
                String rack = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Rack"));

                // The multi-exam path never sets codigoApoiado, so it is read from the table
                // instead.
                if (Funcoes.textoVazio(codigoApoiado))
                {
                    codigoApoiado = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Cod. Apoiado"));
                }

                String hora = TempoUtil.getCurrentTime();
                String data = TempoUtil.getCurrentDateBr();

                if (ParametrosGerais.isAgruparGuiasInterface() == true)
                {
                    req_codigo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Multiguia"));
                }

                // Example: with 2 filial digits, "0112345" gives filial "01" and request "12345".
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                // The interface code comes from the originally selected row, not the first matched
                // row.
                String int_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Interface"));

                // nos outros campos deve ir o código da requisição sem o código da filial
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("codigoApoiado", codigoApoiado);


                String resposta = "";

                // The overload with the extra map is used only when there is a codigoApoiado.
                if (Funcoes.textoVazio(codigoApoiado))
                {
                    resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames.trim(), "A");
                }
                else
                {
                    resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames.trim(), "A", maps);
                }

                // Replies starting with "Erro" get the shorter display time.
                if (resposta != null)
                {
                    // mostra o retorno
                    equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);

                }

                // Rows are reloaded only after sending, so they show the state after the repeat.
                for (Integer i: linhas)
                {
                    // coloca novamente as linhas tratadas em prontos
                    reloadLinha(i);
                }

                revalidate();
                repaint();
            }
            catch (Exception ex)
            {
                ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
            }
        }
    }

    /**
     * A string made only of spaces counts as no exam.
     */
    private boolean existeExame(String exames)
    {
        // verifica se existe um código de exame
        return exames.trim().length() > 0;
    }
}
