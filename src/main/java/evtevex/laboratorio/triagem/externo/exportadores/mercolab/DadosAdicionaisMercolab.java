/*
 * Collects extra per-exam data for a requisition before it is exported. For each exam in the
 * requisition's "listaexames", the service builds InfoComplementar items from the exam XML. It
 * then either copies their existing values straight into the exam record, or shows this modal
 * dialog so the user can fill them in. carregaAdicionais runs the loop and carregaDadosAdicionais
 * handles one exam; configurarDadosAdicionais rebuilds the form and atualizaValores normalises and
 * stores each value. The same dialog, its panels and the isConfirmarDados flag are reused for
 * every exam and every call.
 */
package evtevex.laboratorio.triagem.externo.exportadores.mercolab;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.parsers.mercolabws.dto.ExameMercolabDTO;
import evtevex.service.exportadores.DadosAdicionaisService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DadosAdicionaisMercolab extends JDialog implements DadosAdicionais, ActionListener {

    /**
     * Set by carregaAdicionais and passed to the service for each exam's lookup.
     */
    Registro requisicao;
    /**
     * Items currently shown in the form, replaced on each configurarDadosAdicionais call.
     */
    List<InfoComplementar> dados;
    protected JPanel panelExame = new JPanel(new GridBagLayout());
    /**
     * Three-column grid of label, input and unit. Its input components are read back after the
     * dialog closes, so it must hold only the current exam's rows.
     */
    protected JPanel panelDados = new JPanel(new GridBagLayout());
    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton botaoOk = ComponenteFactory.novoJButton("Ok", 'O', this);
    JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    JLabel labelExame = new JLabel();
    JLabel labelRequisicao = new JLabel();
    private DadosAdicionaisService service;
    /**
     * When true, the dialog is shown even if the service reports that the items already have
     * values. It keeps its value between calls until the three-argument carregaAdicionais changes
     * it.
     */
    private boolean isConfirmarDados = false;

    /**
     * The dialog is modal, so setVisible(true) blocks until Ok or Cancelar hides it.
     * carregaDadosAdicionais relies on this to read the fields afterwards.
     */
    public DadosAdicionaisMercolab() {

        super( Laboratorio.getInstancia() );
        setModal( true );
        setLayout( new BorderLayout() );
        add( panelDados, BorderLayout.CENTER );
        panelBotoes.add( botaoOk );
        panelBotoes.add( botaoCancelar );
        add( panelBotoes, BorderLayout.SOUTH );
        add( panelExame, BorderLayout.NORTH );
        setTitle( "Dados Adicionais" );
        Funcoes.montaEnter( panelDados );
        Funcoes.montaEnter( panelBotoes );
        this.service = new DadosAdicionaisService();

    }
    
    
    /**
     * Rebuilds both panels from scratch for one exam. removeAll is needed because the dialog is
     * reused for each exam, and old inputs would otherwise also be read back after it closes.
     */
    public void configurarDadosAdicionais( List<InfoComplementar> dados, String exame, String requisicao, String paciente ) {
        
        this.dados = dados;
        GridBagConstraints c = new GridBagConstraints();

        labelExame.setText( "Exame: " + exame );
        labelRequisicao.setText( "Requisição:" + requisicao + " - " + paciente);
        panelExame.removeAll();
        panelExame.setLayout( new GridBagLayout() );
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        panelExame.add( labelRequisicao, c );
        c.gridy++; 
        panelExame.add( labelExame, c );
        
        int i = 0;
        TTextField editDadoPrimeiro = null;
        
        panelDados.removeAll();
        panelDados.setLayout( new GridBagLayout() );
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        for ( InfoComplementar dado : dados ) {
            
            JLabel labelDado = new JLabel( dado.getNome() );           
            JLabel labelUnidade = new JLabel( dado.getUnidade() );
            // Answer options come from getRespostas under "opcoes". If any option is non-blank,
            // the item is offered as a combo rather than a free text field.
            String[] respostasMercolab = StringUtil.getValores( dado.getRespostas(), "opcoes" );
            
            boolean possuiResposta = Arrays.asList(respostasMercolab).stream()
                .anyMatch( resposta -> !Funcoes.textoVazio(resposta) );
 
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            // Both components are always created, so the setName and setPreferredSize calls below
            // work whichever one is added. The other one is simply discarded.
            TTextField editDado = new TTextField();
            JComboBox comboRespostas = new JComboBox<>();
            
            // Volume, Altura and Peso get numeric fields holding their current value even when
            // options exist. Other items with options get a combo, and the rest get a plain text
            // field.
            if( dado.getTag().equals("Volume") ) {
                
                editDado = new TTextField( 4, TTextField.INTEIRO );
                editDado.setText( dado.getValor().toString() );
                
            } else if( dado.getTag().equals("Altura") ) {
                
                editDado = new TTextField( 3, TTextField.DECIMAL );
                editDado.setText( dado.getValor().toString() );
                
            } else if( dado.getTag().equals("Peso") ) {
                
                editDado = new TTextField( 5, TTextField.DECIMAL );
                editDado.setText( dado.getValor().toString() );
                
            } else if ( possuiResposta ) {
                
                comboRespostas = ComponenteFactory.novoJComboBox( respostasMercolab, this, true, new Dimension( 100, 20 ));
                
            } else {
                
                editDado = ComponenteFactory.novoTTextField( 15, 3 );
                
            }
            
            panelDados.add( labelDado, c );
            editDado.setPreferredSize( new Dimension( 100, 20 ) );
            editDado.setName( dado.getNome() );
            comboRespostas.setName( dado.getNome() );
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            
            // The combo is added only for items that got one above. Volume, Altura and Peso
            // always get editDado.
            if( possuiResposta && !Arrays.asList( "Volume", "Altura", "Peso" ).contains( dado.getTag() ) ){
                
                panelDados.add( comboRespostas, c );
                
            } else {
                
                panelDados.add( editDado, c );
                
            }            
            
            c.gridx = 2;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            panelDados.add( labelUnidade, c );
            // Remembers the first row's editDado for the initial focus request.
            if ( editDadoPrimeiro == null ) editDadoPrimeiro = editDado;            
            
            // The first item sits on row 0 because gridy starts there. After it, row i+1 is set,
            // so the second item goes on row 1, the third on row 2, and so on.
            c.gridy = i + 1;
            i++;
            
        }
        
        if ( editDadoPrimeiro != null ) ScreenUtil.requisitarFoco( editDadoPrimeiro );
        setLocationRelativeTo(getParent());
        pack();
        
    }
    
    
    @Override
    public boolean carregaAdicionais( String codLabExterno, Registro requisicao) {

        // listaexames must hold an ArrayList of Registro. When it is absent or empty there is
        // nothing to collect, and the load succeeds.
        ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
        if ( exames == null || exames.size() == 0 ) return true;
        Statement st = Conexao.getStatement();
        this.requisicao = requisicao;
        
        // Stops at the first exam whose data could not be collected and returns false. Exams
        // handled before it keep the values already written into their records.
        for (Registro r : exames) {
                        
            if (!carregaDadosAdicionais( r.getString("exa_codigo"), r.getString("mco_codigo"),
                codLabExterno, st, r, requisicao.getString( "req_codigo" ), requisicao.getString( "pac_nome" ) )){
                
                return false;
                
            }
            
        }  
        
        // Writes the same list back; each exam record was updated in place with "dadosAdicionais".
        requisicao.setValor( "listaexames", exames );
        
        return true;
        
    }

    /**
     * Returns true when the exam needs nothing or all its values were stored. Returns false when a
     * field was left blank (Cancelar empties them all) or when the lookup throws SQLException.
     */
    private boolean carregaDadosAdicionais( String exame, String material, String codLabExterno, Statement st, Registro exa, String requisicao, String paciente  ) {

        try {       
        
            // One map per exam, filled by every atualizaValores call for that exam and stored on
            // it as "dadosAdicionais".
            HashMap<String, String> dadosComValores = new HashMap<String, String>();
            String xml = service.getXMLExame(exa, codLabExterno, Conexao.getStatement());
            ExameMercolabDTO exameMercolab = ExameMercolabDTO.criaObjetoExame(xml);

            List<InfoComplementar> infoComplementares = service.carregaInfoComplementarMercolab(exameMercolab, exa, this.requisicao );     
            
            if ( infoComplementares == null || infoComplementares.size() == 0 ) { return true; }
            
            // Values are already present and no confirmation was asked for, so they are stored
            // under each item's tag without showing the dialog.
            if ( service.contemValores(infoComplementares) && ( !isConfirmarDados || infoComplementares.isEmpty() ) ) {
                
                for ( InfoComplementar info : infoComplementares ) {
                    
                    atualizaValores( info.getValor().toString(), info.getTag(), exa, dadosComValores );
                    
                }
                
                return true; 
            }

            configurarDadosAdicionais(infoComplementares, exame, requisicao, paciente);
            // Blocks here until Ok or Cancelar hides the modal dialog.
            setVisible(true);

            // Only inputs are checked; the labels are skipped. The first blank input aborts with a
            // message, so values from earlier rows may already be in the map.
            for (Component c : panelDados.getComponents()) {

                if ( c instanceof TTextField ) {

                    if ( Funcoes.textoVazio( (TTextField) c ) ) {

                        Funcoes.mensagem(this, "O exame " + exame + " possui dados adicionais que não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
                        return false;

                    }
                    
                    String valor = ((TTextField) c).getText();
                    String nomeCampo = ((TTextField) c).getName(); 
                    atualizaValores( valor, nomeCampo, exa, dadosComValores );

                } else if ( c instanceof JComboBox ) {
                    
                    JComboBox combo = (JComboBox) c;
                    
                    if ( Funcoes.textoVazio((String) combo.getSelectedItem()) ) {

                        Funcoes.mensagem(this, "O exame " + exame + " possui dados adicionais que não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
                        return false;

                    }
                    
                    String valor = (String) combo.getSelectedItem();
                    String nomeCampo = ((JComboBox) c).getName();
                    
                    atualizaValores( valor, nomeCampo, exa, dadosComValores );
                    
                }

            }


            return true;
            
        } catch ( SQLException e ) {   
        
            return false;
            
        }
        
    }
    
    /**
     * Normalises one value by field name, stores it in dadosComValores under that name and
     * attaches the map to the exam. nomeCampo is the tag on the pre-filled path and the item name
     * on the dialog path. The checks use contains, so a name such as "Peso (kg)" still matches. A
     * decimal comma becomes a point before parsing. Blank or non-numeric text counts as 0, but
     * only the numeric branches replace the text.
     */
    public static void atualizaValores( String valor, String nomeCampo, Registro exa, HashMap<String, String> dadosComValores ) {

        boolean isVolume = nomeCampo.contains( "Volume" );
        boolean isPeso = nomeCampo.contains( "Peso" );
        boolean isAltura = nomeCampo.contains( "Altura" );
        valor = valor.replace( ",", "." );
        float valorNumerico = (!Funcoes.textoVazio( valor ) && Funcoes.isNumeric( valor )) ? Float.valueOf(valor) : 0;

        if( isVolume ) {
            
            // Truncates toward zero: "1500,7" becomes "1500". The volume is also copied to
            // exr_volumediurese.
            valor = String.valueOf((int)valorNumerico);
            exa.setValor( "exr_volumediurese", valor );
            
        }
        
        if ( isPeso ) {
            
            // Rounds to the nearest whole number: "72,6" gives 73.
            int peso = Math.round( valorNumerico );
            valor = String.valueOf(peso);
            
        }
        
        if ( isAltura ) {
            
            // In centimetres: "1,75" becomes "175" and "1,8" becomes "180".
            String altura = valor.contains(".") ? String.valueOf(Math.round(valorNumerico * 100)) : valor;
            valor = altura;
            
        }

        valor = StringUtil.limpaString( valor, new String[]{",", ".", "/", "-"} );
        dadosComValores.put( nomeCampo, valor );
        exa.setValor( "dadosAdicionais", dadosComValores );        
        
    }

    /**
     * Ok only hides the dialog, which releases the blocked setVisible(true) in
     * carregaDadosAdicionais.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if ( e.getSource() == botaoOk ) {

            setVisible(false);

        } else if ( e.getSource() == botaoCancelar ) {

            // Text fields are emptied and combos deselected, so the emptiness check after the
            // dialog closes makes the load return false.
            for (Component c : panelDados.getComponents() ) {

                if ( c instanceof TTextField ) {
                    
                    ( (TTextField) c).setText("");
                    
                } else if ( c instanceof JComboBox ) {
                    
                    ( (JComboBox) c).setSelectedIndex( -1 );
                    
                }

            }
            setVisible(false);

        }

    }

    /**
     * The flag is kept in the field, so it also applies to later two-argument calls.
     */
    @Override
    public boolean carregaAdicionais( String codLabExterno, Registro requisicao, boolean isConfirmarDados ) {
        
        this.isConfirmarDados = isConfirmarDados;
        return carregaAdicionais( codLabExterno, requisicao );
        
    }

    /**
     * This lookup form always returns an empty list here.
     */
    @Override
    public  List<InfoComplementar> carregaAdicionais(String filial, String exame, String material, String codLabExterno, Statement st) throws NumberFormatException, SQLException  {
        
        return Collections.emptyList();
    }

}
