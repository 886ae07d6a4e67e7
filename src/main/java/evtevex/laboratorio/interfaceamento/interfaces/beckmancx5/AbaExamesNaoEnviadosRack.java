/*
 * Tab of exams not yet sent, extended for a rack-based instrument. A Rack button in the header
 * opens a RequisicaoRack dialog for the selected exams. A single table row can be sent to the
 * instrument together with its rack position, and rows are merged when they share request code and
 * tube. A row with no rack position is skipped without any message. Grouping either applies the
 * weekday routine check from the database or merges plainly, depending on the equipment
 * configuration.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AbaExamesNaoEnviadosRack extends AbaDefaultNaoEnviados
{

    private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
    /**
     * Titled panel holding only the Rack button, placed on the west side of the inherited header.
     */
    JPanel panel_rack = new JPanel(new FlowLayout());

    public AbaExamesNaoEnviadosRack(JFrame parent, AbstractInterfaceamento equip)
    {
        super(parent, equip);
        configPanelRack();
    }


    private void configPanelRack()
    {
        Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");

        panel_rack.setBorder(b);
        ((FlowLayout)panel_rack.getLayout()).setVgap(0);
        ((FlowLayout)panel_rack.getLayout()).setHgap(0);
        // Small margins and a fixed 50 by 20 size keep the button compact inside its titled
        // border, whose layout gaps are set to zero.
        buttonRack.setMargin(new Insets(2, 5, 2, 5));
        buttonRack.setPreferredSize(new Dimension(50, 20));
        panel_rack.add(buttonRack);
        jPanelHeader.add(panel_rack, "West");

        buttonRack.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e)
            {
                rack();
            }

        });
    }


    private void rack()
    {
        // With no selected exams no dialog opens. The dialog receives the table column positions
        // so it can read the rows itself. The final false differs from the ready-exams tab, which
        // passes true.
        if (exames == null || exames.isEmpty())
            return;
        RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Multiguia")
                                                                            , getColIndice("Código")
                                                                            , getColIndice("Paciente")
                                                                            , getColIndice("Exame")
                                                                            , getColIndice("Rack")
                                                                            , getColIndice("Tubo")
                                                                            , getColIndice("Interface")
                                                                            , getColIndice("Cód. Mat.")
                                                                            , getColIndice("Cod. Apoiado")
                                                                            , this, false);

        tela.setVisible(true);
    }


    @Override
    public void transmiteExames(int row, String exames)
    {
        if (row < 0 || tabelaExames.getRowCount() <= 0)
            return;

        String req_codigo  = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
        String rec_codigo   = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
        String mco_codigo   = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
        String pac_sexo     = (String) tabelaExames.getValueAt(row, getColIndice("S"));
        String pac_idade    = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
        String pac_nome     = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
        String cod_apoiado     = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado"));

        String pac_exames;
        // A non-blank exams argument overrides the row's Exame column; a blank or null argument
        // falls back to the column.
        if (Funcoes.textoVazio(exames))
            pac_exames   = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
        else
            pac_exames = exames;

        String hora         = TempoUtil.getCurrentTime();
        String data         = TempoUtil.getCurrentDateBr();
        String rackpos      = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));

        // Código holds the branch prefix followed by the request code. The prefix is taken from
        // the original value before the request code is trimmed, so this order matters.
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());


        // A row with no rack position is neither sent nor reported.
        if(Funcoes.textoVazio(rackpos))
            return;

        
        String codigoApoiado = "";
        HashMap<String, String> parametro = new HashMap<String, String>();
        if (tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado")) != null)
        {
            codigoApoiado     = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado"));
            if (!Funcoes.textoVazio(codigoApoiado))
                parametro.put("codigoApoiado", codigoApoiado);
        }

        try
        {
            String resposta = "";
            // A non-blank supporting code selects the overload that takes the parameter map, with
            // an empty string in the seventh argument. Otherwise null goes in that slot and no map
            // is passed.
            if (!Funcoes.textoVazio(codigoApoiado))
            resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos,
                                                            "", fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo,
                                                            pac_exames, "N", parametro);
            else
            resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos,
                                                            null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo,
                                                            pac_exames, "N");


            // A reply starting with "Erro" is posted with 5000 as its third argument and any other
            // reply with 10000; a null reply posts nothing.
            if (resposta != null)
                equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
        }

        catch (Exception ex)
        {
            // Failures are shown to the user through the error logger instead of propagating.
            ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
        }
    }


    /**
     * Merges consecutive rows with the same Código and Tubo into one, joining their Exame values
     * with a space, and returns clones of the merged rows. Rows with the same keys that are not
     * adjacent stay separate, so input order matters.
     */
    @Override
    protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista) throws SQLException
    {
        ArrayList nova = new ArrayList();
        int exameRotina = getColIndice("Exame da Rotina");
        int codigo      = getColIndice("Código");
        int tubo        = getColIndice("Tubo");
        int exames      = getColIndice("Exame");
        int material    = getColIndice("Cód. Mat.");
        int rack        = getColIndice("Rack");

        if (equipamento.configuracao.getValidaRotinaExames())
        {
            Calendar c = Calendar.getInstance();
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Each row is flagged
            // in place, before merging, by whether its exam and material are routine on that day
            // for its branch.
            int diaAtual = c.get(Calendar.DAY_OF_WEEK);
        
            for (int i = 0; i < lista.size(); i++)
            {
                Object[] temp = (Object[]) lista.get(i);

                String filial  = ((String) temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
                temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial, (String) temp[exames], (String) temp[material], diaAtual));
            }
        
            Object[] temp = null;
            // Empties the caller's list while building the new one.
            while (!lista.isEmpty())
            {   
                Object[] prox  = (Object[]) lista.remove(0);

                String reqa    = temp!=null? (String) temp[codigo] : "";
                String reca    = temp!=null? (String) temp[tubo]   : "";

                String reqb    = (String) prox[codigo];
                String recb    = (String) prox[tubo];

                // A non-routine row closes the pending group and goes out alone. For example, A/T1
                // GLI and A/T1 URE both routine, followed by A/T1 CRE not routine, give A/T1 "GLI
                // URE" and A/T1 "CRE".
                if (!(Boolean) prox[exameRotina])
                {
                    if (temp != null)
                        nova.add(temp.clone());
                    nova.add(prox.clone());
                    temp = null;
                    continue;
                }

                // With no pending group the keys are compared against empty strings, so a row with
                // non-empty keys starts a new group.
                if (!reqa.equalsIgnoreCase(reqb) || !reca.equalsIgnoreCase(recb))
                {
                    if (temp != null)
                        nova.add(temp.clone());
                    temp = prox;

                    continue;
                }

                String a = (String) temp[exames];
                String b = (String) prox[exames];

                temp[exames] = new StringBuilder(a).append(" ").append(b).toString();

            }

            // inclui o ultimo grupo pendente
            if (temp != null)
                nova.add(temp.clone());

            return nova;
        }
        else
        {   // para casos em que nao eh necessaria excecao de exames
            // Without routine validation, a list of zero or one rows is returned as it is, not
            // copied.
            if (lista.size() >= 2)
            {
                // PEGA O PRIMEIRO ELELEMENTO
                Object[] temp = (Object[]) lista.remove(0);

                while (!lista.isEmpty())
                {   // verifica os proximos elementos
                    Object[] prox = (Object[]) lista.remove(0);

                    String reqa    = (String) temp[codigo];
                    String reca    = (String) temp[tubo];
                    String racka   = (String) temp[rack];

                    String reqb    = (String) prox[codigo];
                    String recb    = (String) prox[tubo];
                    String rackb   = (String) prox[rack];

                    if (!reqa.equalsIgnoreCase(reqb) || !reca.equalsIgnoreCase(recb))
                    {
                        nova.add(temp.clone());
                        temp = prox;
                        continue;
                    }

                    String a = (String) temp[exames];
                    String b = (String) prox[exames];

                    temp[exames] = new StringBuilder(a).append(" ").append(b).toString();

                    // The merged rack keeps the later row's rack when it is non-blank, and the
                    // earlier one otherwise: R1 then blank gives R1, and R1 then R2 gives R2.
                    if(!Funcoes.textoVazio(racka))
                        temp[rack] = racka;
                    if(!Funcoes.textoVazio(rackb))
                        temp[rack] = rackb;

                }

                nova.add(temp.clone());
                return nova;
            }
        }
        return lista;
    }



}
