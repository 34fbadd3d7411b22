/*
 * Downloads a picture through the picture service of the current connection, decodes it with
 * ImageIO and opens it in a HandbookPicViewer titled with the picture id's GUI text. Read,
 * missing-file and unauthorized errors are shown in an error message box with no parent window
 * instead of being thrown.
 */
package org.brametro.dice.app.gui.theme.crit;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.brametro.dice.DICEVersions;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.dice.domain.crit.pics.CritEvalPicLink;
import org.brametro.dice.service.CritEvalPicsServiceR;
import org.brametro.handbook.app.gui.HandbookPicViewer;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;

public class CritEvalPicViewer {
  private static final Logger logger = Logger.getLogger(CritEvalPicViewer.class);


  public static void display(CritEvalPicLink picLink) {
    InputStream is = null;
    try {
      CritEvalPicId picId = picLink.getValue();
      CritEvalPicsServiceR picsSvc = DiceConnectionManager.INSTANCE.getCurrentConnection()
          .getCritEvalPicsService();
      is = picsSvc.download(picId);
      BufferedImage img = ImageIO.read(is);
      HandbookPicViewer viewer = new HandbookPicViewer(picId.toGUIString(), img, DICEVersions.getInstance());
      viewer.setVisible(true);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
    } catch (HandbookFileNotFoundException e) {
      JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
    } catch (HandbookFileUnauthorizedException e) {
      JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          // A failed close is only logged, so it cannot replace the outcome already shown to the
          // user.
          logger.error("Cannot close InputStream", e);
        }
      }
    }
  }
}
