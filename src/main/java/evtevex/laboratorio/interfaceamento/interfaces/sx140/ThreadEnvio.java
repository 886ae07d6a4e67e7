/*
 * Sends a batch of queued request rows to the instrument on a background thread. run empties the
 * shared requisicoes list and merges adjacent entries whose elements 0 and 3 match into one entry
 * whose element 2 holds their exams, separated by spaces. For each merged entry it finds the tab
 * row by request and tube, writes element 3 into the rack column, transmits and waits three
 * seconds. It then reloads the tab's exams and notifies the listeners, so they must be added
 * before start.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx140;

import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.ArrayList;

class ThreadEnvio extends Thread {

  private java.util.ArrayList requisicoes;

  private ArrayList<EnvioRackListener> listeners = new ArrayList<EnvioRackListener>();

  private int indexRequisicao, indexRack, indexTubo;

  private PanelAbaAbstrata aba;

  public void addEnvioRackListener(EnvioRackListener listener) {

    if (!listeners.contains(listener)) {

      listeners.add(listener);
    }
  }

  public void removeEnvioRackListener(EnvioRackListener listener) {

    if (listeners.contains(listener)) {

      listeners.remove(listener);
    }
  }

  /**
   * The three indexes are table columns in aba, and the list passed in is emptied by run.
   */
  public ThreadEnvio(java.util.ArrayList requisicoes, int indexRequisicao, int indexRack, int indexTubo,
          PanelAbaAbstrata aba) {

    this.requisicoes = requisicoes;

    this.indexRequisicao = indexRequisicao;

    this.indexRack = indexRack;

    this.indexTubo = indexTubo;

    this.aba = aba;
  }

  public void run() {

    // An empty batch still sends the finished notice to the listeners.
    if (requisicoes.size() == 0) {

      for (EnvioRackListener l : listeners) {

        l.envioFinalizado();
      }

      return;
    }

    ArrayList reqs = new ArrayList();

    Object[] reqOld = (Object[]) requisicoes.remove(0);

    String exames = reqOld[2].toString();

    int contExames = 1;

    while (requisicoes.size() > 0) {

      Object[] req = (Object[]) requisicoes.remove(0);

      // Only adjacent entries are compared, so equal keys separated by another key end up in
      // separate blocks.
      if (!(reqOld[0].toString().equalsIgnoreCase(req[0].toString()))
              || !(reqOld[3].toString().equalsIgnoreCase(req[3].toString()))) {

        reqOld[2] = exames;

        if (!Funcoes.textoVazio(exames)) {

          reqs.add(reqOld);
        }

        reqOld = req;

        exames = req[2].toString();

        contExames = 1;
      } else {

        exames += " " + req[2].toString();

        contExames++;

        // at most 35 exams per transmission; the rest goes in a new block
        if (contExames == 35) {

          reqOld[2] = exames;

          reqs.add(reqOld);

          // The full block is already queued, so the next block needs its own array; editing
          // reqOld in place would overwrite the queued exams. With 36 matching rows this gives one
          // block of 35 exams and one of 1.
          Object[] reqTemp = new Object[reqOld.length];

          for (int i = 0; i < reqOld.length; i++) {

            reqTemp[i] = reqOld[i];
          }

          reqOld = reqTemp;

          reqOld[2] = "";

          exames = "";

          contExames = 0;
        }
      }
    }

    reqOld[2] = exames;

    if (!Funcoes.textoVazio(exames)) {

      reqs.add(reqOld);
    }

    while (reqs.size() > 0) {

      Object[] requisicao = (Object[]) reqs.remove(0);

      String req = requisicao[0].toString();

      String rec = requisicao[4].toString();

      for (int row = 0; row < aba.getRowCount(); row++) {

        String reqNew = aba.getValueAt(row, indexRequisicao).toString();

        String recNew = aba.getValueAt(row, indexTubo).toString();

        // Here element 4 is the tube, while grouping compared element 3; only the first matching
        // row is sent.
        if (req.equalsIgnoreCase(reqNew) && rec.equalsIgnoreCase(recNew)) {

          aba.setValueAt(requisicao[3], row, indexRack);

          aba.transmiteExames(row, requisicao[2].toString().trim());

          try {

            sleep(3000);
          } catch (InterruptedException e) {

          }

          break;
        }
      }
    }

    aba.reloadExames();

    for (EnvioRackListener l : listeners) {

      l.envioFinalizado();
    }
  }

  /**
   * Returns false as soon as a tab row has the given request code, and true when none does.
   */
  private boolean verificaRequisicaoTransmitida(String requisicao) {

    for (int j = 0; j < aba.getRowCount(); j++) {

      String requisicaoExame = aba.getValueAt(j, indexRequisicao).toString();

      if (requisicao.equalsIgnoreCase(requisicaoExame)) {

        return false;
      }
    }

    return true;
  }
}
