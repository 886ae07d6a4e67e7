/*
 * Draws one day of the logged-in user's appointments as a vertical timeline of 24 hour bands and
 * lets a click on an appointment open a popup menu to change, view, close or delete it.
 * atualizarCompromissos loads that day's rows from usuariocompromisso into the shared compromissos
 * list and schedules their reminders on the lab's appointment thread. paint lays the list out and
 * stores each appointment's rectangle on it, and the mouse listeners hit-test against those
 * rectangles. Menu actions write to the database and then reload the list on the Swing event
 * thread, and every message notice from the thread reloads today's list.
 */
package evtevex.comum;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.ThreadCompromisso;
import evtevex.mensagens.IAvisaMensagens;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

import sun.swing.SwingUtilities2;

class PanelAgenda extends JPanel implements ActionListener, IAvisaMensagens {

	private final Color	COR_CREME					= ScreenUtil.clarearCor(ConstantesGerais.COR_FUNDO_CREME, 50);

	/**
	 * Each hour band is 60 pixels and each minute 1 pixel, so a 30-minute appointment is drawn 30
	 * pixels tall.
	 */
	private final int		TAMANHO_POR_HORA	= 60;

	private final int		TAMANHO_POR_MINUTO = 1;

	/**
	 * The length of this array (24) sets the preferred height, and paint walks it to draw one
	 * label and grid line per hour.
	 */
	private final int[]	HORAS							= new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 };

	private PopupCompromisso		menu								= new PopupCompromisso();

	/**
	 * The menu items are attached to the popup with this panel as listener; the click handler sets
	 * which of them are visible before each show.
	 */
	private JMenuItem							itemAlterar					= ComponenteFactory.novoJMenuItem(menu, "Alterar", this);

  private JMenuItem							itemRemover					= ComponenteFactory.novoJMenuItem(menu, "Remover", this);

  private JMenuItem							itemEncerrar				= ComponenteFactory.novoJMenuItem(menu, "Encerrar", this);

  private JMenuItem							itemVisualizar			= ComponenteFactory.novoJMenuItem(menu, "Visualizar", this);

	/**
	 * Appointments of the shown day in start order; atualizarCompromissos replaces the contents,
	 * and paint and the listeners read it, paint through copies.
	 */
	private ArrayList<Compromisso>	compromissos				= new ArrayList<Compromisso>();

	public PanelAgenda(ThreadCompromisso thread) {

		// 24 * 60 + 10 = 1450 pixels: one band per hour plus the 10-pixel top offset added by
		// calculaPosicaoHora.
		setPreferredSize(new Dimension(100, (HORAS.length * TAMANHO_POR_HORA) + 10));

		itemAlterar.setVisible(false);

		addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseMoved(MouseEvent e) {

				Point p = e.getPoint();

				// The rectangles are the ones stored by the last paint, and their array index
				// matches the list index because getRetangulos keeps list order.
				Rectangle[] itens = getRetangulos(compromissos);

				if (itens != null) {

					int indice = -1;

					// The hand cursor is set while over an appointment and reset to the default
					// only when leaving one.
					if ((indice = ScreenUtil.indiceRetanguloContemPonto(itens, p)) > -1) {

						@SuppressWarnings("unused")
						Compromisso compromisso = compromissos.get(indice);

						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

					} else if (getCursor().equals(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))) {

						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

					}

				}

			}

		});

		addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				Point p = e.getPoint();

				Rectangle[] itens = getRetangulos(compromissos);

				if (itens != null) {

					int indice = ScreenUtil.indiceRetanguloContemPonto(itens, p);

					if (indice > -1) {

						Compromisso comp = compromissos.get(indice);

						menu.setCompromisso(comp);

						// Changing and closing are offered only while the appointment has no
						// closing timestamp.
						itemAlterar.setVisible(comp.getEncerramento() == null);

		        itemVisualizar.setVisible(false);

		        itemRemover.setVisible(true);

		        // For an appointment with a parent code above zero the owner is the user of the
		        // parent row; otherwise it is the appointment's own user.
		        String usuarioCriador = (!Funcoes.textoVazio(String.valueOf(comp.getCodigoPai())) && comp.getCodigoPai() > 0) ? buscarCriador(comp.getCodigoPai()) : comp.getUsuario();

		        // When the owner differs from the current login, only viewing is left among
		        // change, remove and view; closing is decided separately below.
		        if (usuarioCriador != null && !usuarioCriador.equals(Variaveis.login)) {

		          itemAlterar.setVisible(false);

		          itemRemover.setVisible(false);

		          itemVisualizar.setVisible(true);

		        }

						itemEncerrar.setVisible(comp.getEncerramento() == null);

						menu.show(PanelAgenda.this, e.getX(), e.getY());

					}

				}

			}

		});

		if (thread != null) {

			// Clearing first leaves this panel as the thread's only listener, so a newly built
			// panel takes over from any earlier one.
			thread.removeAllAvisaMensagem();

			thread.addAvisaMensagem(this);

		}

		atualizarCompromissos(new Date());

	}

	/**
	 * Returns the usr_codigo of the row whose uco_codigo equals codigoPai, or null when no row
	 * matches or the query fails, in which case the error is shown.
	 */
	private String buscarCriador(int codigoPai) {
	  StringBuilder buf = new StringBuilder();
    buf.append("select usr_codigo from usuariocompromisso");
    buf.append(" where uco_codigo = '"); buf.append(codigoPai); buf.append("'");
    Statement st = Conexao.getStatement();
    try {
      ResultSet rs = Conexao.executeQuery(st, buf);
      if (!rs.next())
        return null;
      return rs.getString("usr_codigo");
    } catch (SQLException e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
    }
    return null;
  }

  /**
   * Loads the appointments of the current login on the calendar day of data, today when data is
   * null, sorted by start time; paint relies on that order to keep appointments with the same
   * start next to each other.
   */
  public void atualizarCompromissos(Date data) {

		StringBuilder buf = new StringBuilder();

		buf.append("select uco_codigo, uco_datahora, uco_duracao, uco_titulo, uco_tempolembrete, uco_lembrado, uco_encerramento, uco_assunto, usr_codigo, uco_codigopai from usuariocompromisso ");

		buf.append(" where usr_codigo = '").append(StringUtil.textoDB(Variaveis.login)).append("' ");

		buf.append(" and cast(uco_datahora as date) = '").append(Funcoes.formataData("MM/dd/yyyy", (data == null ? new Date() : data))).append("' ");

		buf.append(" order by uco_datahora ");

		Statement st = Conexao.getStatement();

		try {

			ResultSet rs = Conexao.executeQuery(st, buf);

			// Reminders are cleared only after the query succeeds, and are then re-added for the
			// reloaded rows that still need one.
			Laboratorio.getInstancia().getThreadCompromisso().limparHorarioLembrete();

			compromissos.clear();

			while (rs.next()) {

				Compromisso compromisso = new Compromisso();

				compromisso.setCodigo(rs.getInt("uco_codigo"));

				compromisso.setDataHora(rs.getTimestamp("uco_datahora"));

				compromisso.setDuracao(rs.getInt("uco_duracao"));

				compromisso.setTitulo(rs.getString("uco_titulo"));

        compromisso.setAssunto(rs.getString("uco_assunto"));

				compromisso.setTempoLembrete(rs.getInt("uco_tempolembrete"));

				compromisso.setLembrado(rs.getBoolean("uco_lembrado"));

        compromisso.setUsuario(rs.getString("usr_codigo"));

        compromisso.setCodigoPai(rs.getInt("uco_codigopai"));

				if (rs.getTimestamp("uco_encerramento") != null) {

					compromisso.setEncerramento(rs.getTimestamp("uco_encerramento"));

				}

				compromissos.add(compromisso);

				// A reminder is scheduled only for appointments neither reminded nor closed, at
				// start minus tempoLembrete minutes: 14:30 with 15 gives 14:15.
				if (!compromisso.isLembrado() && compromisso.getEncerramento() == null) {

					Calendar c = Calendar.getInstance();

					c.setTime(compromisso.getDataHora());

					c.add(Calendar.MINUTE, compromisso.getTempoLembrete() * -1);

					Laboratorio.getInstancia().getThreadCompromisso().adicionaHorarioLembrete(c.getTime(), compromisso.getTitulo(), compromisso.getCodigo());

				}

			}

			revalidate();

			repaint();

		} catch (Exception e) {

			// Any failure is shown through ErrorLogger; the statement is closed in the finally
			// block either way.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "PanelUsuario: 652");

		} finally {

			Conexao.fecharStatement(st);

		}

	}

	public void paint(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;

		g2.setColor(COR_CREME);

		g2.fillRect(0, 0, getWidth(), getHeight());

		// The whole appointment list is laid out inside each pass of this hour loop.
		for (int hora : HORAS) {

			g2.setColor(Color.BLACK);

			Font f = getFont().deriveFont(Font.PLAIN, 9f);

			g2.setFont(f);

			int posX = 2;

			int posY = calculaPosicaoHora(hora);

			g2.setColor(ScreenUtil.clarearCor(Color.BLACK, 200));

			g2.drawLine(0, posY - 10, getWidth(), posY - 10);

			g2.setColor(Color.BLACK);

			g2.drawString(Funcoes.formataDecimal("00", hora) + ":" + "00", posX, posY);

			// x = 35 leaves room for the hh:00 labels on the left.
			int posicaoX = 35;

			Date dataCompromisso = null;

			int duracao = 0;

			int quantidade = 0;

			int contadorAnterior = 0;

			ArrayList<Compromisso> listaCompromissos = new ArrayList<Compromisso>(compromissos);

			for (Compromisso c : listaCompromissos) {

				// A different start hour or minute from the previous appointment starts a new
				// group, so its column count is computed afresh.
				if (dataCompromisso != null &&
				    (Funcoes.retornaHora(c.getDataHora()) != Funcoes.retornaHora(dataCompromisso) ||
		         Funcoes.retornaMinutos(c.getDataHora()) != Funcoes.retornaMinutos(dataCompromisso))) {

				  contadorAnterior = 0;

				}

				// Passing the previous count keeps one width for all members of a group; see
				// compromissosPorPeriodo.
				quantidade = compromissosPorPeriodo(c, contadorAnterior);

				contadorAnterior = quantidade;

				if (dataCompromisso != null) {

					posicaoX = calculaPosicaoX(posicaoX, duracao, dataCompromisso, c);

				}

				desenhaCompromisso(g2, c, posicaoX, quantidade);

				// Moves right by one column width plus a 2-pixel gap: on a 440-pixel panel with 2
				// columns the width is 400 / 2 = 200, so x goes from 35 to 237.
				posicaoX += 2 + ((this.getWidth() - 40) / quantidade);				

				dataCompromisso = c.getDataHora();

				duracao = c.getDuracao();

			}

		}

	}

	/**
	 * Counts 1 plus each other appointment (different code) in the same hour that starts at the
	 * same minute, or where each start minute is below the other's duration: 10:00 for 30 and
	 * 10:20 for 45 count together because 0 < 45 and 20 < 30. A positive contadorAnterior that
	 * differs from the new count is returned instead, so a group keeps its first width.
	 */
	private int compromissosPorPeriodo(Compromisso c, int contadorAnterior) {

	  int contador = 1;

	  int horaAtual = Funcoes.retornaHora(c.getDataHora());

	  int minutoAtual = Funcoes.retornaMinutos(c.getDataHora());

	  ArrayList<Compromisso> listaCompromissos = new ArrayList<Compromisso>(compromissos);

	  for (Compromisso comp : listaCompromissos) {

	    int horaCompromisso = Funcoes.retornaHora(comp.getDataHora());

	    int minutoCompromisso = Funcoes.retornaMinutos(comp.getDataHora());

      if (c.getCodigo() != comp.getCodigo() && horaCompromisso == horaAtual) {

        if (minutoAtual == minutoCompromisso || (minutoAtual < comp.getDuracao() && minutoCompromisso < c.getDuracao())) {
            contador++;
        }

      }

	  }

	  return (contadorAnterior > 0 && contador != contadorAnterior) ? contadorAnterior : contador;

	}

	/**
	 * Keeps the current x when the appointment starts in the same hour as the previous one and
	 * either at the same minute or before the previous duration in minutes (previous 9:00 for 40,
	 * current 9:15 gives 40 > 15); otherwise returns to the 35-pixel left margin.
	 */
	private int calculaPosicaoX(int posicaoX, int duracaoAnterior, Date dataAnterior, Compromisso c) {

		int duracaoAtual = c.getDuracao();

		Date dataAtual = c.getDataHora();

		int minutoAtual = Funcoes.retornaMinutos(dataAtual);

		int horaAtual = Funcoes.retornaHora(dataAtual);

		int minutoAnterior = Funcoes.retornaMinutos(dataAnterior);

		int horaAnterior = Funcoes.retornaHora(dataAnterior);

		if (horaAtual == horaAnterior) {

			if (minutoAtual == minutoAnterior) {

				return posicaoX ;

			} else if (duracaoAnterior > minutoAtual) {

				return (posicaoX);

			}

		}

		return (35);

  }

  /**
   * Returns rectangles in list order and an empty array, not null, for an empty list.
   */
  private Rectangle[] getRetangulos(ArrayList<Compromisso> compromissos) {

		ArrayList<Rectangle> recs = new ArrayList<Rectangle>();

		for (Compromisso c : compromissos) {

			recs.add(c.getRetanguloPosicao());

		}

		return recs.toArray(new Rectangle[recs.size()]);

	}

	/**
	 * Places the appointment at its hour band plus one pixel per minute, minus 10 so it lines up
	 * with the grid line: 14:30 gives 10 + 840 + 30 - 10 = 870. Height is the duration in pixels
	 * and width a share of the panel width less 40. Closed appointments are gray, started ones
	 * red, the rest blue, drawn as an outline then a lighter fill, with the "mm:title" text
	 * clipped to the width.
	 */
	@SuppressWarnings("deprecation")
	private void desenhaCompromisso(Graphics2D graphic, Compromisso compromisso, int posX, int quantidade) {

		Calendar c = Calendar.getInstance();

		c.setTime(compromisso.getDataHora());

		int hora = c.get(Calendar.HOUR_OF_DAY);

		int minuto = c.get(Calendar.MINUTE);

		int posY = calculaPosicaoHora(hora) + (minuto * TAMANHO_POR_MINUTO) - 10;

		int alturaCompromisso = (compromisso.getDuracao() * TAMANHO_POR_MINUTO);

		int larguraCompromisso = (this.getWidth() - 40 ) / quantidade;

		// The stored rectangle is what the mouse listeners hit-test, so clicks match the last
		// painted position.
		compromisso.setRetanguloPosicao(new Rectangle(posX, posY, larguraCompromisso, alturaCompromisso));

		Color corFundo = Color.BLUE;

		if (compromisso.getEncerramento() != null) {

			corFundo = Color.GRAY;

		} else if (compromisso.getDataHora().compareTo(new Date()) < 0) {

			corFundo = Color.RED;

		}

		graphic.setColor(corFundo);

		graphic.drawRoundRect(posX, posY, larguraCompromisso, alturaCompromisso, 2, 2);

		graphic.setColor(ScreenUtil.clarearCor(corFundo, 100));

		graphic.fillRoundRect(posX, posY, larguraCompromisso, alturaCompromisso, 2, 2);

		graphic.setColor(Color.WHITE);

		graphic.setFont(getFont().deriveFont(Font.PLAIN, 9f));

		String titulo = Funcoes.formataDecimal("00", minuto) + ":" + compromisso.getTitulo();

		if (SwingUtilities.computeStringWidth(SwingUtilities2.getFontMetrics(this, graphic.getFont()), titulo) > larguraCompromisso) {

			titulo = SwingUtilities2.clipStringIfNecessary(this, SwingUtilities2.getFontMetrics(this, graphic.getFont()), titulo, larguraCompromisso);

		}

		graphic.drawString(titulo, posX, posY + 8);

	}

	/**
	 * Top of the label for an hour: hour 8 gives 10 + 480 = 490.
	 */
	private int calculaPosicaoHora(int hora) {

		return 10 + (TAMANHO_POR_HORA * hora);

	}

	/**
	 * Appends without re-sorting or repainting.
	 */
	public void adicionaCompromisso(Compromisso compromisso) {

		compromissos.add(compromisso);

	}

	public void posicionarHoraAtual() {

		Calendar c = Calendar.getInstance();

		int hora = c.get(Calendar.HOUR_OF_DAY);

		int posicao = calculaPosicaoHora(hora);

		// Scrolls so the current hour shows with 30 pixels of space above it: hour 8 asks for a
		// rectangle starting at y 460.
		scrollRectToVisible(new Rectangle(0, posicao - 30, 60, posicao));

	}

	/**
	 * Routes menu clicks by source; viewing opens the same dialog as changing, with editing off.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == itemEncerrar) {

			encerrarCompromisso(menu.getCompromisso());

		} else if (e.getSource() == itemRemover) {

			excluirCompromisso(menu.getCompromisso());

		} else if (e.getSource() == itemAlterar) {

			alterarCompromisso(menu.getCompromisso(), true);

		}

		if (e.getSource() == itemVisualizar) {

      alterarCompromisso(menu.getCompromisso(), false);

    }

	}

	/**
	 * Sets the closing timestamp to the database's current time, calls arquivaSQL after the
	 * update, or anulaSQL on failure while ignoring that call's own errors, and then reloads the
	 * appointment's day on the event thread.
	 */
	private void encerrarCompromisso(final Compromisso compromisso) {

		if (compromisso == null) {

			return;

		}

		StringBuilder buf = new StringBuilder();

		buf.append("update usuariocompromisso set uco_encerramento = current_timestamp ");

		buf.append(" where uco_codigo = ").append(compromisso.getCodigo());

		Statement st = Conexao.getStatement();

		try {

			Conexao.execute(Variaveis.filialPadrao, st, buf);

			Conexao.arquivaSQL();

			SwingUtilities.invokeLater(new Runnable() {

				public void run() {

					atualizarCompromissos(compromisso.getDataHora());

					revalidate();

					repaint();

				}

			});

		} catch (Exception e) {

			try {

				Conexao.anulaSQL();

			} catch (Exception e2) {

			}

			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PanelUsuario: 843");

		} finally {

			Conexao.fecharStatement(st);

		}

	}

	private void excluirCompromisso(final Compromisso compromisso) {

		if (compromisso == null) {

			return;

		}

		// NO_OPTION cancels the deletion.
		if (Funcoes.mensagem(getTopLevelAncestor(), "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {

			return;

		}

		StringBuilder buf = new StringBuilder();

		buf.append("delete from usuariocompromisso ");

		// Deletes the appointment and every row whose parent code is its code.
		buf.append(" where uco_codigo = ").append(compromisso.getCodigo());

		buf.append(" or uco_codigopai = ").append(compromisso.getCodigo());

		Statement st = Conexao.getStatement();

		try {

			Conexao.execute(Variaveis.filialPadrao, st, buf);

			Conexao.arquivaSQL();

      // For an appointment with no parent a second delete by parent code runs, followed by another
      // arquivaSQL.
      if (compromisso.getCodigoPai() == 0) {

        buf = new StringBuilder();

        buf.append("delete from usuariocompromisso ");

        buf.append (" where uco_codigopai = ");

        buf.append(compromisso.getCodigo());

        Conexao.execute(Variaveis.filialPadrao, st, buf);

        Conexao.arquivaSQL();

      }

			SwingUtilities.invokeLater(new Runnable() {

				public void run() {

					atualizarCompromissos(compromisso.getDataHora());

					revalidate();

					repaint();

				}

			});

		} catch (Exception e) {

			try {

				Conexao.anulaSQL();

			} catch (Exception e2) {

			}

			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PanelUsuario: 867");

		} finally {

			Conexao.fecharStatement(st);

		}

	}

	/**
	 * Opens the scheduling dialog for the appointment, with editar false for read-only viewing,
	 * and reloads the appointment's day only when getOK reports success once setVisible returns.
	 */
	private void alterarCompromisso(final Compromisso compromisso, final boolean editar) {

		if (compromisso == null) {

			return;

		}

		AgendarCompromisso agendar = AgendarCompromisso.novaInstancia(Laboratorio.getInstancia(), editar, compromissos, compromisso, false);

		if (agendar != null) {

			agendar.setCompromisso(compromisso);

			agendar.setVisible(true);

			if (agendar.getOK()) {

				SwingUtilities.invokeLater(new Runnable() {

					public void run() {

						atualizarCompromissos(compromisso.getDataHora());

						revalidate();

						repaint();

					}

				});

			}

		}

	}

	/**
	 * Returns the live list, not a copy, so callers see and affect later reloads.
	 */
	public List<Compromisso> getCompromissos() {

		return compromissos;

	}

	/**
	 * Always reloads today, not the day last shown, and shows any failure.
	 */
	private void buscaCompromisso() {

    try {

      atualizarCompromissos(new Date());

    } catch (Exception e) {

      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "PanelUsuario (318)");
    }

  }

  /**
   * Called by the appointment thread this panel registered with, and reloads today's appointments.
   */
  public void novaMensagemRecebida() {

    buscaCompromisso();

  }

}
