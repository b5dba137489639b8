package cylalio.mobile;

import javax.microedition.lcdui.Graphics;

public final class GameScreen
  extends GameEngine
  implements ConstantTables
{
  SpriteSet drawer;
  boolean remapKeys = true;
  int phase3 = 0;
  
  private boolean tryAssignTarget(int paramInt)
  {
    boolean bool = false;
    
    if (sprites[paramInt].type == 7) {
      if (sprites[paramInt].attackKind == 0)
      {
        if ((sprites[paramInt].tailSprite != null) && (sprites[paramInt].sprite[3] == 1))
        {
          computeBounds(sprites[paramInt].sprite, 1);
          if (idleTicks == 1)
          {
            if (boundsOverlap(mapRow, sprites[paramInt].sprite))
            {
              sprites[paramInt].hurtFlag = true;
              sprites[paramInt].tailSprite = null;
              bool = true;
              pressed = false;
              resetTargetSelection();
            }
          }
          else if (idleTicks == 0)
          {
            if (boundsOverlap(tileMap[0], sprites[paramInt].sprite))
            {
              sprites[paramInt].hurtFlag = true;
              sprites[paramInt].tailSprite = null;
              bool = true;
              pressed = false;
              resetTargetSelection();
            }
          }
        }
      }
      else if ((sprites[paramInt].attackKind == 1) && (sprites[paramInt].bodySprite != null) && ((sprites[paramInt].sprite[3] == 2) || (sprites[paramInt].sprite[3] == 3)))
      {
        computeBounds(sprites[paramInt].sprite, 1);
        if (idleTicks == 1)
        {
          if (boundsOverlap(mapRow, sprites[paramInt].sprite))
          {
            sprites[paramInt].hurtFlag = true;
            sprites[paramInt].bodySprite = null;
            bool = true;
            pressed = false;
            resetTargetSelection();
          }
        }
        else if (idleTicks == 0)
        {
          if (boundsOverlap(tileMap[0], sprites[paramInt].sprite))
          {
            sprites[paramInt].hurtFlag = true;
            sprites[paramInt].bodySprite = null;
            bool = true;
            pressed = false;
            resetTargetSelection();
          }
        }
      }
    }
    return bool;
  }
  
  private void recalcStats()
  {
    if (twelveBuffer[8] > 0) {
      eightCounts[2] = (pairTable[idleTicks][2] + itemRecords[slotIndexStatic(8)][10]);
    } else {
      eightCounts[2] = pairTable[idleTicks][2];
    }
    if (twelveBuffer[9] > 0)
    {
      eightCounts[4] = (pairTable[idleTicks][4] + itemRecords[slotIndexStatic(9)][9]);
      
      eightCounts[4] += retries * 10;
    }
    else
    {
      eightCounts[4] = pairTable[idleTicks][4];
    }
    if (twelveBuffer[11] > 0) {
      eightCounts[3] = (pairTable[idleTicks][3] + itemRecords[slotIndexStatic(11)][8]);
    } else {
      eightCounts[3] = pairTable[idleTicks][3];
    }
    if (twelveBuffer[7] > 0) {
      eightCounts[5] = (pairTable[idleTicks][5] + itemRecords[slotIndexStatic(7)][7]);
    } else {
      eightCounts[5] = pairTable[idleTicks][5];
    }
  }
  
  private void enterPhaseFour()
  {
    phaseActive = true;
    phase3 = 4;
    menu.origin[0] = screenWidth;
    phaseTick = 0;
  }
  
  private void markUnitDead(int paramInt)
  {
    sprites[paramInt].state = 3;
    computeSpriteBox(paramInt);
    if ((!flagged) && (flagIndex == 0) && (MobileUtil.randomInt(100) <= rewardTable[retries][sprites[paramInt].type][8])) {
      startProjectile(paramInt);
    }
  }
  
  private void applyPendingAction()
  {
    try
    {
      // index 8 picks one of the other actions at random
      if (flagIndex == 8) {
        flagIndex = (MobileUtil.randomInt(7) + 1);
      }
      int j = 0;
      int i;
      switch (flagIndex)
      {
      case 1: 
        i = j = saveSlot / 2;
        initialSlots[0] += i;
        break;
      case 2: 
        i = j = saveSlot * 8 / 10;
        initialSlots[0] += i;
        break;
      case 3: 
        i = j = 50;
        initialSlots[1] += i;
        break;
      case 4: 
        i = j = 80;
        initialSlots[1] += i;
        break;
      case 5: 
        for (i = 0; i < 3; i++) {
          flagsCopy[i] = false;
        }
        timers[8] = System.currentTimeMillis();
        
        flagsCopy[0] = true;
        combo = 2;
        
        break;
      case 6: 
        for (i = 0; i < 3; i++) {
          flagsCopy[i] = false;
        }
        timers[8] = System.currentTimeMillis();
        flagsCopy[1] = true;
        combo = 3;
        
        break;
      case 7: 
        for (i = 0; i < 3; i++) {
          flagsCopy[i] = false;
        }
        timers[8] = System.currentTimeMillis();
        flagsCopy[2] = true;
        combo = 1;
      }
      if (initialSlots[0] > saveSlot) {
        initialSlots[0] = saveSlot;
      }
      if (initialSlots[1] > 100) {
        initialSlots[1] = 100;
      }
      flagIndex = 0;
      flagSet = false;
    }
    catch (Exception localException) {}
  }
  
  private void hitUnitPhysical(int paramInt)
  {
    int i = eightCounts[3] * 3 + itemRecords[slotIndex(doorY)][2] - rewardTable[retries][sprites[paramInt].type][2];
    
    int j;
    if (flagsCopy[1]) {
      i = i * 3 / 2;
    } else if (MobileUtil.randomInt(100) < eightCounts[4]) {
      i = i * 3 / 2;
    }
    // spread the damage by up to +/- 20 percent
    if (i >= 5) {
      i += (j = MobileUtil.randomInt(i * 2 / 5)) - i / 5;
    }
    if (i < 0) {
      i = 1;
    }
    sprites[paramInt].health -= i;
    sprites[paramInt].setOverlayFrame(i);
    if ((!flagged) && (flagIndex == 0) && (sprites[paramInt].type >= 5) && (MobileUtil.randomInt(100) <= rewardTable[retries][sprites[paramInt].type][8])) {
      startProjectile(paramInt);
    }
    if (sprites[paramInt].health <= 0) {
      markUnitDead(paramInt);
    }
  }
  
  private void hitUnitMagic(int paramInt)
  {
    int i = eightCounts[3] * 3 + itemRecords[slotIndex(doorY)][2] - rewardTable[retries][sprites[paramInt].type][2];
    
    if (flagsCopy[1]) {
      i = i * 3 / 2;
    } else if (MobileUtil.randomInt(100) < eightCounts[4]) {
      i = i * 3 / 2;
    }
    if (i < 0) {
      i = 1;
    }
    sprites[paramInt].health -= i;
    sprites[paramInt].setOverlayFrames(i);
    if ((!flagged) && (flagIndex == 0) && (sprites[paramInt].type >= 5) && (MobileUtil.randomInt(100) <= rewardTable[retries][sprites[paramInt].type][8])) {
      startProjectile(paramInt);
    }
    if (sprites[paramInt].health <= 0) {
      markUnitDead(paramInt);
    }
  }
  
  private void beginBattleTimer()
  {
    timers[2] = System.currentTimeMillis();
    phase3 = 10;
  }
  
  private void paintUpgradeMenu(Graphics paramGraphics)
  {
    int k = 0;
    int j = 0;
    drawer.drawCell(paramGraphics, null, 0, 0, 1, 3, 0);
    int i;
    if (recordX == 0)
    {
      drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks, 0, 4, 3, idleTicks);
      for (i = 0; i < pairTable[0].length; i++)
      {
        String str = "".concat(String.valueOf(String.valueOf(eightCounts[i])));
        
        int m = str.length();
        
        byte[] arrayOfByte = str.getBytes();
        
        // right-align the digits in a three-cell field
        k = 3 - m;
        for (int i1 = 0; i1 < arrayOfByte.length; i1++)
        {
          arrayOfByte[i1] = ((byte)(arrayOfByte[i1] - 48));
          if ((recordY == 0) && (recordCount == i))
          {
            if ((recordDirty) && (!needsRedraw)) {
              continue;
            }
            drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - j * shakeTicks, (i * 4 + 2) * cameraY + (k + i1) * cameraY, 4, 5, arrayOfByte[i1]);
          }
          else
          {
            drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - j * shakeTicks, (i * 4 + 2) * cameraY + (k + i1) * cameraY, 4, 3, arrayOfByte[i1]);
          }
        }
      }
      j++;
      for (i = 0; i < rewardTable[0].length; i++)
      {
        drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - j * 2 * shakeTicks, 0, 4, 3, i);
        for (int n = 0; n < pairTable[0].length; n++)
        {
          String str;
          if (n == 4)
          {
            int i2 = rewardTable[retries][i][3] * 3 - eightCounts[2];
            if (i2 <= 0) {
              i2 = 1;
            }
            str = "".concat(String.valueOf(String.valueOf(i2)));
          }
          else
          {
            str = "".concat(String.valueOf(String.valueOf(rewardTable[retries][i][n])));
          }
          int m = str.length();
          
          byte[] arrayOfByte = str.getBytes();
          
          k = 3 - m;
          for (int i1 = 0; i1 < arrayOfByte.length; i1++)
          {
            arrayOfByte[i1] = ((byte)(arrayOfByte[i1] - 48));
            if ((recordY == i + 1) && (recordCount == n))
            {
              if ((recordDirty) && (!needsRedraw)) {
                continue;
              }
              drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - j * 2 * shakeTicks, (n * 4 + 2) * cameraY + (k + i1) * cameraY, 4, 5, arrayOfByte[i1]);
            }
            else if (n == 4)
            {
              drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - j * 2 * shakeTicks, (n * 4 + 2) * cameraY + (k + i1) * cameraY, 4, 4, arrayOfByte[i1]);
            }
            else
            {
              drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - j * 2 * shakeTicks, (n * 4 + 2) * cameraY + (k + i1) * cameraY, 4, 3, arrayOfByte[i1]);
            }
          }
        }
        j++;
      }
    }
    else if (recordX == 1)
    {
      for (i = 0; i < 6; i++)
      {
        drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 0, 4, 3, i);
        if ((recordY == i) && (recordCount == 0))
        {
          if ((!recordDirty) || (needsRedraw)) {
            drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 2 * shakeTicks, 4, 5, twelveBuffer[i]);
          }
        }
        else
        {
          drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 2 * shakeTicks, 4, 3, twelveBuffer[i]);
        }
        int i3;
        if (idleTicks == 0) {
          i3 = 6;
        } else {
          i3 = 0;
        }
        Object localObject;
        if (twelveBuffer[i] == 0) {
          localObject = "0";
        } else {
          localObject = "".concat(String.valueOf(String.valueOf(itemRecords[((i3 + i) * 3 + (twelveBuffer[i] - 1))][2])));
        }
        int m = ((String)localObject).length();
        
        byte[] arrayOfByte = ((String)localObject).getBytes();
        
        k = 3 - m;
        for (int i1 = 0; i1 < arrayOfByte.length; i1++)
        {
          arrayOfByte[i1] = ((byte)(arrayOfByte[i1] - 48));
          if ((recordY == i) && (recordCount == 1))
          {
            if ((recordDirty) && (!needsRedraw)) {
              continue;
            }
            drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 4 * cameraY + (k + i1) * cameraY, 4, 5, arrayOfByte[i1]);
          }
          else
          {
            drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 4 * cameraY + (k + i1) * cameraY, 4, 3, arrayOfByte[i1]);
          }
        }
        for (int n = 0; n < 8; n++)
        {
          int i4 = 0;
          if (twelveBuffer[i] != 0) {
            i4 = itemRecords[((i3 + i) * 3 + (twelveBuffer[i] - 1))][2];
          }
          int i2;
          if ((i2 = eightCounts[3] * 3 + i4 - rewardTable[retries][n][2]) < 0) {
            i2 = 0;
          }
          String str = "".concat(String.valueOf(String.valueOf(i2)));
          m = str.length();
          
          arrayOfByte = str.getBytes();
          
          k = 2 - m;
          for (int i5 = 0; i5 < arrayOfByte.length; i5++)
          {
            arrayOfByte[i5] = ((byte)(arrayOfByte[i5] - 48));
            drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 8 * cameraY + n * 3 * cameraY + (k + i5) * cameraY, 4, 4, arrayOfByte[i5]);
          }
        }
      }
      for (i = 6; i < 12; i++)
      {
        drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 0, 4, 3, i - 6);
        if ((recordY == i) && (recordCount == 0))
        {
          if ((!recordDirty) || (needsRedraw)) {
            drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 2 * shakeTicks, 4, 5, twelveBuffer[i]);
          }
        }
        else
        {
          drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 2 * shakeTicks, 4, 3, twelveBuffer[i]);
        }
        for (int n = 0; n < 5; n++)
        {
          String str;
          if (twelveBuffer[i] == 0) {
            str = "0";
          } else {
            str = "".concat(String.valueOf(String.valueOf(itemRecords[((6 + i) * 3 + (twelveBuffer[i] - 1))][(6 + n)])));
          }
          int m = str.length();
          
          byte[] arrayOfByte = str.getBytes();
          
          k = 3 - m;
          for (int i1 = 0; i1 < arrayOfByte.length; i1++)
          {
            arrayOfByte[i1] = ((byte)(arrayOfByte[i1] - 48));
            if ((recordY == i) && (recordCount == 1 + n))
            {
              if ((recordDirty) && (!needsRedraw)) {
                continue;
              }
              drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 4 * cameraY + (k + i1) * cameraY + n * 3 * cameraY, 4, 5, arrayOfByte[i1]);
            }
            else
            {
              drawer.drawCell(paramGraphics, null, screenWidth - shakeTicks - i * shakeTicks * 2, 4 * cameraY + (k + i1) * cameraY + n * 3 * cameraY, 4, 3, arrayOfByte[i1]);
            }
          }
        }
      }
    }
  }
  
  private void handleKeyPress2(int paramInt, int paramInt2)
  {
    appendCode(paramInt);
    if (remapKeys)
    {
      paramInt = rotateKeyClockwise(paramInt);
      paramInt2 = rotateDirection(paramInt2);
    }
    int i;
    if ((paramInt == 50) || (paramInt2 == 1))
    {
      if (recordX == 0)
      {
        if (!recordDirty)
        {
          if (recordY > 0) {
            recordY -= 1;
          }
        }
        else if (recordY == 0)
        {
          if (eightCounts[recordCount] < 999) {
            eightCounts[recordCount] += 1;
          }
        }
        else if (rewardTable[retries][(recordY - 1)][recordCount] < 999) {
          rewardTable[retries][(recordY - 1)][recordCount] += 1;
        }
      }
      else if (recordX == 1)
      {
        if (!recordDirty)
        {
          if (recordY > 0) {
            recordY -= 1;
          }
        }
        else
        {
          switch (recordCount)
          {
          case 0: 
            if (twelveBuffer[recordY] < 3)
            {
              twelveBuffer[recordY] += 1;
              recalcStats();
            }
            break;
          case 1: 
            recordIndex = 1;
          }
          if (recordY >= 6) {
            recordIndex = 1;
          }
        }
      }
    }
    else if ((paramInt == 56) || (paramInt2 == 6))
    {
      if (recordX == 0)
      {
        if (!recordDirty)
        {
          if (recordY < 8) {
            recordY += 1;
          }
        }
        else if (recordY == 0)
        {
          if (eightCounts[recordCount] > 0) {
            eightCounts[recordCount] -= 1;
          }
        }
        else if (rewardTable[retries][(recordY - 1)][recordCount] > 0) {
          rewardTable[retries][(recordY - 1)][recordCount] -= 1;
        }
      }
      else if (recordX == 1)
      {
        if (!recordDirty)
        {
          if (recordY < 11) {
            recordY += 1;
          }
        }
        else
        {
          switch (recordCount)
          {
          case 0: 
            if (twelveBuffer[recordY] > 0)
            {
              twelveBuffer[recordY] -= 1;
              recalcStats();
            }
            break;
          case 1: 
            recordIndex = 2;
          }
          if (recordY >= 6) {
            recordIndex = 2;
          }
        }
      }
    }
    else if ((paramInt == 52) || (paramInt2 == 2))
    {
      if (!recordDirty)
      {
        if (recordX == 0)
        {
          if (recordCount > 0) {
            recordCount -= 1;
          }
        }
        else if ((recordX == 1) && 
          (recordCount > 0)) {
          recordCount -= 1;
        }
      }
    }
    else if ((paramInt == 54) || (paramInt2 == 5))
    {
      if (!recordDirty)
      {
        if (recordX == 0)
        {
          if (recordCount < 8) {
            recordCount += 1;
          }
        }
        else if (recordX == 1) {
          if (recordY < 6)
          {
            if (recordCount < 1) {
              recordCount += 1;
            }
          }
          else if (recordCount < 5) {
            recordCount += 1;
          }
        }
      }
    }
    else if ((paramInt == 53) || (paramInt2 == 8))
    {
      if ((recordX == 0) && (recordCount == 4)) {
        return;
      }
      recordDirty = (!recordDirty);
      return;
    }
    else if (paramInt == 48)
    {
      if (recordX == 0) {
        i = 1;
      } else {
        i = 0;
      }
      recordX = i;
      recordY = (recordCount = 0);
      return;
    }
    else if (paramInt == 57)
    {
      initialSlots[0] = pairTable[idleTicks][0];
      if (twelveBuffer[6] > 0) {
        initialSlots[0] += itemRecords[slotIndexStatic(6)][6];
      }
      if (twelveBuffer[11] > 0) {
        initialSlots[0] += itemRecords[slotIndexStatic(11)][6];
      }
      if (twelveBuffer[10] > 0) {
        initialSlots[0] += itemRecords[slotIndexStatic(10)][6];
      }
      saveSlot = initialSlots[0];
      
      timers[3] += System.currentTimeMillis() - timers[2];
      phase3 = 5;
      return;
    }
  }
  
  private void applyHeldAdjust()
  {
    if ((recordDirty) && (recordX == 1)) {
      if (recordY < 6)
      {
        if (recordIndex == 1)
        {
          int i;
          if (idleTicks == 0) {
            i = 6;
          } else {
            i = 0;
          }
          if (itemRecords[((i + recordY) * 3 + (twelveBuffer[recordY] - 1))][2] <= 100) {
            itemRecords[((i + recordY) * 3 + (twelveBuffer[recordY] - 1))][2] += 1;
          }
        }
        else if (recordIndex == 2)
        {
          int i;
          if (idleTicks == 0) {
            i = 6;
          } else {
            i = 0;
          }
          if (itemRecords[((i + recordY) * 3 + (twelveBuffer[recordY] - 1))][2] > 0) {
            itemRecords[((i + recordY) * 3 + (twelveBuffer[recordY] - 1))][2] -= 1;
          }
        }
      }
      else if (recordIndex == 1)
      {
        if (itemRecords[((6 + recordY) * 3 + (twelveBuffer[recordY] - 1))][(6 + (recordCount - 1))] < 999) {
          itemRecords[((6 + recordY) * 3 + (twelveBuffer[recordY] - 1))][(6 + (recordCount - 1))] += 1;
        }
        recalcStats();
      }
      else if (recordIndex == 2)
      {
        if (itemRecords[((6 + recordY) * 3 + (twelveBuffer[recordY] - 1))][(6 + (recordCount - 1))] > 0) {
          itemRecords[((6 + recordY) * 3 + (twelveBuffer[recordY] - 1))][(6 + (recordCount - 1))] -= 1;
        }
        recalcStats();
      }
    }
  }
  
  private void startProjectile(int paramInt)
  {
    flagged = true;
    coords[0][0] = sprites[paramInt].posY;
    coords[0][1] = sprites[paramInt].posX;
    coords[1][0] = menu.extent[0];
    coords[1][1] = menu.extent[0];
    coords[2][0] = ((coords[1][0] - coords[0][0]) / 2);
    coords[2][1] = ((coords[1][1] - coords[0][1]) / 2);
    coordX = 0;
    coordY = 5;
    records = drawer.createSprite(0, 0, 20, 9, 2, 0, -1, 0);
  }
  
}
