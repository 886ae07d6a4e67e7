/*
 * Swing panel for one time slot in a scheduling grid. Its header shows the start time or a
 * counter, plus any holiday, and its body shows either one column per collector holding the slot's
 * appointments or a message for disabled, blocked or lunch slots. A click toggles selection
 * through the static horarioSelecionado, which all instances share. Selecting a slot first
 * deselects the previous one, and when bloqueioHorario is set the Cliente singleton is told to
 * block or release that date-time. montaHorario rebuilds colours and text after every state
 * change, and ordering and equality use only the start hour and minute.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.ConstantesGerais;
import evtevex.model.bean.cadastro.FeriadoBean;
import evtevex.servidor.Cliente;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Classe que representa um horário
 */
@SuppressWarnings("serial")
class Horario extends JPanel implements Comparable
{
	//#########################################################################
	private final Color COR_CREME	 								= ScreenUtil.clarearCor(ConstantesGerais.COR_FUNDO_CREME,50);
	//#########################################################################
	private final Color COR_ALMOCO									= Color.BLACK;
	private final Color COR_BLOQUEADO								= new Color(139,136,120);
	private final Color COR_BLOQUEADO_SELECIONADO					= new Color(100,100,75);
	private final Color COR_SELECIONADA								= new Color(250,220,170);
	private final Color COR_DESATIVADA								= Color.LIGHT_GRAY;
	//#########################################################################
	private final Color COR_HORA									= Color.BLACK;
	private final Color COR_HORA_BLOQUEADO							= Color.WHITE;
	private final Color COR_MENSAGEM								= Color.WHITE;

	/**
	 * Pixels of height per minute of interval: a 30-minute slot asks for 60 pixels, and a
	 * 10-minute slot is raised to 20 minutes, so 40.
	 */
	private final int TAMANHO_POR_MINUTO							= 2;

	/**
     * Horario selecionado.
     */
    public static 		Horario			horarioSelecionado											= null;
    /**
     * Shared by all slots: when true, selecting a slot calls Cliente.bloqueiaHorario for its
     * date-time and deselecting calls liberaHorario.
     */
    public static 		boolean			bloqueioHorario												= false;

	private PanelAgendamento 			panelAgendamento 											= null;
	/**
	 * Kept sorted by addAgendamento; getAgendamentos returns this same list, so changes made
	 * through it alter the slot's state.
	 */
	private ArrayList<RepresentacaoAgendamento> agendamentosHorario = new ArrayList<RepresentacaoAgendamento>();

	public Integer	horaInicial																			= null;
	public Integer	minutoInicial																		= null;

	public Integer	horaFinal																			= null;
	public Integer	minutoFinal																			= null;

    public Integer	intervalo																			= null;

    public Integer	quantidadeColetadores																= null;
    
    /**
     * When non-null, the header shows this value instead of a start time.
     */
    public Integer  contador                                                                            = null;    

    /**
     * Flag para indicar que o horário não deve ser levado em consideração
     */
    public boolean 	isDesativado 																		= false;
    public boolean 	isBloqueado					                                                    	= false;
    public boolean 	isSelecionado																		= false;
    public boolean 	isAlmoco   																			= false;

    public boolean	isHorarioDiferenciado																= false;

    public boolean	isIncorreto																			= false;

    public FeriadoBean feriado 																			= null;

    /**
     * Only the second constructor creates this; the disabled constructor leaves it null, and
     * inicializa avoids touching it by checking isDesativado first.
     */
    private JPanel 	panelCentral 																		= null;

    private JLabel 	labelHoraContador																	= new JLabel();
	private JLabel 	labelMensagem 																		= new JLabel();

    /**
     * Construtor para horário desativado.
     */
    public Horario( PanelAgendamento panelAgendamento, FeriadoBean feriado )
    {
    	this.panelAgendamento = panelAgendamento;

        // A disabled slot starts at 0:00 with no interval, so compareTo and equals still have
        // non-null values; horaFinal and minutoFinal stay null and no preferred size is set.
        horaInicial = 0;
        minutoInicial = 0;

        intervalo = 0;

        quantidadeColetadores = 0;
        contador = null;

        isBloqueado = false;
        isDesativado = true;

        isHorarioDiferenciado = false;

        // Here the holiday comes from the caller, while the other constructor reads it from the
        // panel.
        this.feriado = feriado;

        // isDesativado must already be true here, because inicializa picks the label styling and
        // the mouse listener from that flag.
        inicializa();

        montaHorario();
    }

    /**
     * Construtor para horário não desativado.
     */
    public Horario( PanelAgendamento panelAgendamento, boolean isHorarioDiferenciado, boolean isIncorreto, int horaInicial, int minutoInicial, int intervalo, int qtdeColetadores, Integer contador, int horaFinal, int minutoFinal )
    {
    	this.panelAgendamento = panelAgendamento;

        this.horaInicial = horaInicial;
        this.minutoInicial = minutoInicial;

        this.horaFinal = horaFinal;
        this.minutoFinal = minutoFinal;

        this.intervalo = intervalo;

        this.quantidadeColetadores = qtdeColetadores;
        this.contador = contador;

        isBloqueado = false;
        isDesativado = false;
        this.isHorarioDiferenciado = isHorarioDiferenciado;

        this.isIncorreto = isIncorreto;

        // One row with a column per collector and 5-pixel gaps. It is built before inicializa,
        // which makes it transparent, and a count of 0 is still accepted because the row count is
        // non-zero.
        panelCentral = new JPanel( new GridLayout( 1, qtdeColetadores, 5, 0 ) );
        this.feriado = panelAgendamento.getFeriado();

        inicializa();
        // Altura proporcional ao intervalo, com mínimo de 20 minutos
        this.setPreferredSize( new Dimension( 100, TAMANHO_POR_MINUTO * (intervalo >= 20 ? intervalo : 20) ) );
        this.setMinimumSize( new Dimension( 100, TAMANHO_POR_MINUTO * (intervalo >= 20 ? intervalo : 20) ) );

        montaHorario();
    }

    /**
     * Inicializacao padrao dos componentes.
     */
    private void inicializa()
    {
        this.setName("Horario");

        // Both constructors set isBloqueado and isAlmoco to false, so from a constructor this
        // branch is taken only for disabled slots; setBloqueado repeats the styling later.
        if ( isDesativado || isBloqueado || isAlmoco ) {
        	this.labelMensagem.setOpaque(false);
        	this.labelMensagem.setHorizontalAlignment(JLabel.CENTER);
        	this.labelMensagem.setFont(this.getFont().deriveFont(Font.BOLD).deriveFont(15.0f));
        }
        else {
        	this.panelCentral.setOpaque(false);
        }
        this.labelHoraContador.setOpaque(false);
        this.labelHoraContador.setFont(this.getFont().deriveFont(Font.PLAIN).deriveFont(11.0f));

        this.setOpaque(true);

        // Disabled, lunch and incorrect slots get no click handling at all.
        if ( !isDesativado && !isAlmoco && !isIncorreto )
            addListernerMouse();

    }

    /**
     * Adiciona o listener de mouse
     */
    private void addListernerMouse()
    {
        // Checks for any mouse listener, not only this one, so repeated calls from setBloqueado
        // never stack handlers.
        if (this.getMouseListeners().length == 0)
        {
            this.addMouseListener( new MouseAdapter()
            {
                @Override
                public void mouseClicked( MouseEvent e )
                {
                    // equals compares start times, so a click on the selected slot, or on any slot
                    // with the same start, deselects.
                    if ( Horario.this.equals( horarioSelecionado ) ) {
                        desselecionar();
                    } else {
                        selecionar();
                    }
                }
            } );
        }
    }

    /**
     * Remove o listener de mouse
     */
    private void removeListenerMouse()
    {
        MouseListener[] listeners = this.getMouseListeners();
        for ( int i = 0; i < listeners.length; i++ )
            this.removeMouseListener( listeners[i] );
    }

    public boolean getHorarioDiferenciado()
    {
    	return isHorarioDiferenciado;
    }

    public boolean getHoraIncorreto()
    {
    	return isIncorreto;
    }

    public void setBloqueado( boolean isBloqueado, boolean isAlmoco )
    {
		// Clears the children because montaHorario adds the header and body again.
		this.removeAll();

    	this.isBloqueado = isBloqueado;
		this.isAlmoco = isAlmoco;
		if ( isDesativado || isBloqueado || isAlmoco ) {
        	this.labelMensagem.setOpaque(false);
        	this.labelMensagem.setHorizontalAlignment(JLabel.CENTER);
        	this.labelMensagem.setFont(this.getFont().deriveFont(Font.BOLD).deriveFont(15.0f));
		}
		// A lunch slot loses every mouse listener; any other change re-adds the click handler if
		// none exists.
		if ( isAlmoco )
			removeListenerMouse();
		else
			addListernerMouse();

		montaHorario();
    }

    private void setCorFundo( Color cor )
    {
        this.setBackground( cor );
    }

    private void setCorHoraContador( Color cor )
    {
    	this.labelHoraContador.setForeground( cor );
    }

    private void setCorMensagem( Color cor )
    {
    	this.labelMensagem.setForeground( cor );
    }

    public PanelAgendamento getPanelAgendamento()
    {
    	return this.panelAgendamento;
    }

    /**
     * Monta o horário com todos os possíveis estilos.
     */
    private void montaHorario()
    {
        String titulo;

        this.setLayout( new BorderLayout() );

        if ( !isDesativado ) {
        	// Colour precedence is lunch, then blocked and selected, then blocked, then selected,
        	// then plain cream.
        	if (this.isAlmoco) {
        		setCorFundo( COR_ALMOCO );
        		setCorHoraContador( COR_HORA_BLOQUEADO );
        		setCorMensagem( COR_MENSAGEM );
        	}
        	else {
	            if ( this.isBloqueado && this.isSelecionado ) {
	            	setCorFundo( COR_BLOQUEADO_SELECIONADO );
	            	setCorHoraContador( COR_HORA_BLOQUEADO );
	            	setCorMensagem( COR_MENSAGEM );
	            } else if ( this.isBloqueado ) {
                    this.setBorder( null );
	            	setCorFundo( COR_BLOQUEADO );
	            	setCorHoraContador( COR_HORA_BLOQUEADO );
	            	setCorMensagem( COR_MENSAGEM );
	            } else {
	            	if ( isSelecionado ) {
	            		setCorFundo( COR_SELECIONADA );
	        	    	setCorHoraContador( COR_HORA );
	            	} else {
	                    this.setBorder( null );
	            		setCorFundo( COR_CREME );
	        	    	setCorHoraContador( COR_HORA );
	            	}
	            }
        	}
	            // The message text changes only for blocked slots, and the body choice further
	            // down depends only on isBloqueado, so a lunch slot that is not blocked shows the
	            // appointment grid.
	            if ( this.isBloqueado ) {
	            	if ( isAlmoco )
	            		this.labelMensagem.setText( "Hor\u00e1rio de almo\u00e7o" );
	            	else
	            		this.labelMensagem.setText( "Agendamento bloqueado" );
	            }

	            // The header text is wrapped in HTML so the font size and the red holiday note can
	            // change within the label.
	            if ( contador != null ) {
    	            titulo = "<html><font size = 3>" + Funcoes.preencheVazio( String.valueOf( this.contador ), 3, 1);

    	            if ( feriado != null ) {
    	            	titulo += " - <font size = 2 color = red>Feriado: \"" + feriado.getMotivo() + "\"";
    	            }
    	            titulo +="</html>";
    	            this.labelHoraContador.setText(titulo);
	            }
	            else {
	            	titulo = null;
	            	// Lunch shows a range such as 12:00 - 13:00, a differentiated slot shows only
	            	// its start, and any other slot shows its start followed by the interval, e.g.
	            	// "(15 min.)".
	            	if ( isAlmoco )
	            		titulo = "<html><font size = 3>" + Funcoes.preencheZero( this.horaInicial, 2 ) + ":" + Funcoes.preencheZero( this.minutoInicial, 2 ) + " - " + Funcoes.preencheZero( this.horaFinal, 2 ) + ":" + Funcoes.preencheZero( this.minutoFinal, 2 );
	            	else if (this.isHorarioDiferenciado)
	            		titulo = "<html><font size = 3>" + Funcoes.preencheZero( this.horaInicial, 2 ) + ":" + Funcoes.preencheZero( this.minutoInicial, 2 );
		            else {
		                titulo = "<html><font size = 3>" + Funcoes.preencheZero( this.horaInicial, 2 ) + ":" + Funcoes.preencheZero( this.minutoInicial, 2 ) + "<font size = 1> (" + this.intervalo + " min.)";
		            }

		            if ( feriado != null ) {
		            	titulo += " - <font size = 2 color = red>Feriado: \"" + feriado.getMotivo() + "\"";
		            }
		            titulo +="</html>";
		            this.labelHoraContador.setText(titulo);
	            }

		        this.add( this.labelHoraContador, BorderLayout.NORTH );
		        if ( isBloqueado )
		        	this.add( this.labelMensagem, BorderLayout.CENTER );
		        else
		        	this.add( this.panelCentral, BorderLayout.CENTER );
        }
        else {
        	setCorFundo( COR_DESATIVADA );
        	setCorMensagem( COR_MENSAGEM );

        	// The holiday text appears only when the holiday explicitly forbids scheduling; a null
        	// or true permission shows the generic message.
        	if ( feriado != null && feriado.getPermitirAgendamento() != null && !feriado.getPermitirAgendamento() )
        		this.labelMensagem.setText( "<html><center>Feriado<br><br>" + feriado.getMotivo() + "</center></html>" );
        	else
        		this.labelMensagem.setText( "Agendamento n\u00e3o permitido" );

        	this.add( labelMensagem, BorderLayout.CENTER );
        }
    }

    /**
     * Adiciona um agendamento a este intervalo de tempo.
     */
    public void addAgendamento( RepresentacaoAgendamento agendamento )
    {
        // A null appointment is ignored without changing the grid.
        if( agendamento != null )
        {
        	agendamentosHorario.add( agendamento );
        	// Links the appointment back to this slot.
        	agendamento.setHorario( this );

        	// The grid is rebuilt on every add so the components follow the sorted order.
        	panelCentral.removeAll();

        	Collections.sort( agendamentosHorario ); //Ordena o ArrayList.

        	// Popula os agendamentos.
    		for( int i = 0; i < agendamentosHorario.size(); i++ )
    		    panelCentral.add( agendamentosHorario.get( i ) );

    		// Pads with empty labels up to the collector count so columns keep their width; e.g. 3
    		// collectors and 1 appointment gives the appointment plus 2 blanks, and more
    		// appointments than collectors adds no padding.
    		Component[] comps = panelCentral.getComponents();
    		// Inclui os agendamentos "vagos" do grid.
    		for( int i = comps.length; i < this.quantidadeColetadores ; i++ )
                panelCentral.add( new JLabel() );
        }
    }

    /**
     * Obtem o ArrayList dos agendamentos em intervalo
     */
    public ArrayList<RepresentacaoAgendamento> getAgendamentos()
    {
    	return agendamentosHorario;
    }

    public int getQuantidadeAgendamentos()
    {
    	// Counts only entries that wrap a real appointment not marked blocked, with a null blocked
    	// flag counting as not blocked; e.g. one blocked, one unflagged and one empty entry give
    	// 1.
    	int qtde = 0;
    	for ( int i = 0; i < agendamentosHorario.size(); i++ ) {
    		RepresentacaoAgendamento rep = agendamentosHorario.get( i );
    		if ( rep.getAgendamento() != null && ( rep.getAgendamento().getBloqueado() == null || !rep.getAgendamento().getBloqueado() ) )
    			qtde++;
    	}
    	return qtde;
    }

    /**
     * Redefinicao do metodo da interface Comparable.
     * Ordena pela hora e minuto iniciais.
     */
    @Override
    public int compareTo( Object o )
    {
        // Orders by hour, then minute, so 8:45 comes before 9:00; any non-Horario compares as
        // equal.
        if( o instanceof Horario )
        {
        	Horario aux = (Horario) o;

            if ( this.horaInicial.intValue() > aux.horaInicial.intValue() )
                return 1;
            else if ( this.horaInicial.intValue() < aux.horaInicial.intValue() )
                return -1;
            else
            	return this.minutoInicial.compareTo( aux.minutoInicial );
        }
        return 0;
    }

    /**
     * Define se este horário esta selecionado
     */
    private void setSelecionado( boolean isSelecionado )
    {
        this.isSelecionado = isSelecionado;

        // The colours are redrawn before the static selection is updated.
        montaHorario();

        if ( isSelecionado )
        {
            //Desseleciona todos os agendamentos
        	Agendamento.getInstancia().desselecionarTodosAgendamentos();
            horarioSelecionado = this;
            //Bloqueia o horário selecionado
            if ( bloqueioHorario )
            {
				// Takes the panel's date and replaces only the hour and minute, so the smaller
				// fields come from the panel's date.
				Calendar calAux = null;
				calAux = Calendar.getInstance();
				calAux.setTime( horarioSelecionado.getPanelAgendamento().getData() );
				calAux.set( Calendar.HOUR_OF_DAY, horarioSelecionado.horaInicial );
				calAux.set( Calendar.MINUTE, horarioSelecionado.minutoInicial );

				Date dataHoraSelecionada = calAux.getTime();

				Cliente.getInstancia().bloqueiaHorario( this.panelAgendamento.getSalaAtendimento().getCodigo(), dataHoraSelecionada );
            }
        }
        else
        {
            // Releases the slot still held in the static field, using that slot's own panel and
            // room, and then clears the field even when nothing was released.
            if( horarioSelecionado != null )
            {
    			Calendar calAux = null;
    			calAux = Calendar.getInstance();
    			calAux.setTime( horarioSelecionado.getPanelAgendamento().getData() );
    			calAux.set( Calendar.HOUR_OF_DAY, horarioSelecionado.horaInicial );
    			calAux.set( Calendar.MINUTE, horarioSelecionado.minutoInicial );

    			Date dataHoraSelecionada = calAux.getTime();

                Cliente.getInstancia().liberaHorario( horarioSelecionado.getPanelAgendamento().getSalaAtendimento().getCodigo(), dataHoraSelecionada );
            }
    		horarioSelecionado = null;
        }
    }

    public void selecionar()
    {
		// The previous slot is deselected first so its release happens before this slot is blocked
		// and the static field is replaced.
		if ( horarioSelecionado != null )
	        horarioSelecionado.setSelecionado( false );

		this.setSelecionado( true );

		// Runs after the selection has settled so the form reflects the new state.
		Agendamento.getInstancia().controlaCampos();
    }

    /**
     * Acts on whichever slot is currently selected, not necessarily this one.
     */
    public void desselecionar()
    {
		if ( horarioSelecionado != null )
	        horarioSelecionado.setSelecionado( false );
		Agendamento.getInstancia().controlaCampos();
    }

    /**
     * Redefine o equals
     */
    @Override
    public boolean equals( Object o )
    {
        // Two slots are equal when their start hour and minute match, whatever their panel, state
        // or appointments.
        if ( o == null )
            return false;
        else if( o instanceof Horario )
        {
        	Horario aux = (Horario) o;

            if( this.horaInicial.intValue() == aux.horaInicial.intValue() &&
                this.minutoInicial.intValue() == aux.minutoInicial.intValue() )
                return true;
            else
                return false;
        }
        return false;
    }
}
